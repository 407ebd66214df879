/*
 * Maps each notification kind to a power-of-two code (1, 2, 4, 8) and back. fromInteger returns
 * null for any other code, including sums such as 3.
 */
package com.telverio.connector;

public enum NotificationType {

    SYSTEM,
    TRANSFERMARKET,
    TOURNAMENT,
    GUESTBOOK;

    public static int getValue(NotificationType notificationType) {
        switch (notificationType) {
            case SYSTEM:
                return 1;
            case TRANSFERMARKET:
                return 2;
            case TOURNAMENT:
                return 4;
            // GUESTBOOK falls through to the default, so it yields 8.
            default:
                return 8;
        }
    }

    public static NotificationType fromInteger(int type) {
        switch(type) {
            case 1:
                return SYSTEM;
            case 2:
                return TRANSFERMARKET;
            case 4:
                return TOURNAMENT;
            case 8:
                return GUESTBOOK;
        }
        return null;
    }
}
