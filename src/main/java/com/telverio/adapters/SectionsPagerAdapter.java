/*
 * Feeds a ViewPager2 with six tab pages, one per Page constant, building each fragment on demand
 * in createFragment and taking titles from a static array filled by the constructor. The first
 * title is the squad name when one is given, otherwise a string resource. Page order, pager
 * positions and title indices must stay aligned, since createFragment maps a position through
 * Page.values() and getItemCount counts titles. getPage looks up an already created fragment in
 * the fragment manager passed to the constructor.
 */
package com.telverio.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.telverio.gui.AlboFragment;
import com.telverio.gui.AstaFragment;
import com.telverio.gui.CalendarioFragment;
import com.telverio.gui.ClassificaFragment;
import com.telverio.gui.FormazioneFragment;
import com.telverio.gui.GuestbookFragment;
import com.telverio.matiasma.gui.R;

import java.util.List;

public class SectionsPagerAdapter extends FragmentStateAdapter {

    /**
     * Static so getPageTitle works without an instance; each constructor call overwrites it, so
     * the titles of the last adapter built are the ones returned.
     */
    private static String[] fragmentTitles;
    private FragmentManager fragmentManager;

    public enum Page { Formazione, Classifica, Calendario, Mercato, GuestBook, AlboOro }

    public SectionsPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager, Context context, String squadra) {
        super(activity);
        fragmentTitles = new String[] { squadra != null ? squadra : context.getString(R.string.title_fragment_formazione), context.getString(R.string.title_fragment_classifica),
                context.getString(R.string.title_fragment_calendario), context.getString(R.string.title_fragment_mercato), context.getString(R.string.title_fragment_guestbook), context.getString(R.string.title_fragment_albo) };
        this.fragmentManager = fragmentManager;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // The position indexes Page.values() directly, so a position past the last constant throws
        // ArrayIndexOutOfBoundsException instead of reaching default.
        switch (Page.values()[position]) {
            case Formazione:
                return new FormazioneFragment();
            case Classifica:
                return new ClassificaFragment();
            case Calendario:
                return new CalendarioFragment();
            case Mercato:
                return new AstaFragment();
            case GuestBook:
                return new GuestbookFragment();
            case AlboOro:
                return new AlboFragment();
            default:
                return null;
        }
    }

    /**
     * The count comes from the title array, so a new Page constant also needs a new title or its
     * page is never shown.
     */
    @Override
    public int getItemCount() { return fragmentTitles.length; }

    public static CharSequence getPageTitle(int position) {
        // Throws NullPointerException if no adapter has been constructed yet, because only the
        // constructor fills the array.
        return fragmentTitles[position].toUpperCase();
    }

    public Fragment getPage(Page page) {
        // Relies on each Page ordinal matching its pager position.
        return getPage(page.ordinal());
    }

    public Fragment getPage(int position) {
        // FragmentStateAdapter adds each page under the tag "f" + its item id; null until created
        return fragmentManager.findFragmentByTag("f" + getItemId(position));
    }

    public List<Fragment> getPages() {
        // Returns every fragment held by the given manager, which may include fragments this
        // adapter did not create.
        return fragmentManager.getFragments();
    }
}
