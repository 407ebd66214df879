/*
 * Holds one player's line of match data for a lineup: name, team, a Ruolo, vote and fantasy vote,
 * per-event counters, two card flags, a note, a percTito string, a shirt number in maglia and a
 * selection flag. Both constructors pass through initialize, which also clears selected, so every
 * new instance starts unselected. The accessors use short names over longer field names; for
 * example, getGf returns goalsScored and setRp writes penaltiesSaved. clone builds a fresh
 * instance from the full constructor, while copyTo overwrites an existing one field by field.
 */
package com.telverio.adapters;

public class FormazioneColumns {

    private String nome;
    private String squadra;
    /**
     * The four-argument constructor assigns Ruolo.T. The full constructor stores whatever it is
     * given, including null.
     */
    private Ruolo ruolo;
    private float vote;
    private float fantasyVote;
    private int goalsScored;
    private int goalsConceded;
    private int ownGoals;
    private boolean yellowCard;
    private boolean redCard;
    private int penaltiesScored;
    private int penaltiesSaved;
    private int penaltiesMissed;
    private int assists;
    private String note;
    /**
     * Stays null when the four-argument constructor is used; only the full constructor or
     * setPercTito give it a value.
     */
    private String percTito;
    private int maglia;
    /**
     * Not a constructor argument and not carried by clone or copyTo: clones start false, and
     * copyTo leaves the target's own flag unchanged.
     */
    private boolean selected;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSquadra() {
        return squadra;
    }

    public void setSquadra(String squadra) {
        this.squadra = squadra;
    }

    public Ruolo getRuolo() {
        return ruolo;
    }

    public void setRuolo(Ruolo ruolo) {
        this.ruolo = ruolo;
    }

    public float getV() {
        return vote;
    }

    public void setV(float vote) {
        this.vote = vote;
    }

    public float getFv() {
        return fantasyVote;
    }

    public void setFv(float fantasyVote) {
        this.fantasyVote = fantasyVote;
    }

    public int getGf() {
        return goalsScored;
    }

    public void setGf(int goalsScored) {
        this.goalsScored = goalsScored;
    }

    public int getGs() {
        return goalsConceded;
    }

    public void setGs(int goalsConceded) {
        this.goalsConceded = goalsConceded;
    }

    public int getAg() {
        return ownGoals;
    }

    public void setAg(int ownGoals) {
        this.ownGoals = ownGoals;
    }

    public boolean getA() {
        return yellowCard;
    }

    public void setA(boolean yellowCard) {
        this.yellowCard = yellowCard;
    }

    public boolean getE() {
        return redCard;
    }

    public void setE(boolean redCard) {
        this.redCard = redCard;
    }

    public int getR() {
        return penaltiesScored;
    }

    public void setR(int penaltiesScored) {
        this.penaltiesScored = penaltiesScored;
    }

    public int getRp() {
        return penaltiesSaved;
    }

    public void setRp(int penaltiesSaved) {
        this.penaltiesSaved = penaltiesSaved;
    }

    public int getRs() {
        return penaltiesMissed;
    }

    public void setRs(int penaltiesMissed) {
        this.penaltiesMissed = penaltiesMissed;
    }

    public int getAs() {
        return assists;
    }

    public void setAs(int assists) {
        this.assists = assists;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPercTito() {
        return percTito;
    }

    public void setPercTito(String percTito) {
        this.percTito = percTito;
    }

    public int getMaglia() {
        return maglia;
    }

    public void setMaglia(int maglia) {
        this.maglia = maglia;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Single place that stores all seventeen values. The parameter order must match both
     * constructors and clone, because adjacent parameters often share a type (up to four ints in a
     * row), so a swap would still compile.
     */
    private void initialize(String nome, String squadra, Ruolo ruolo, float vote, float fantasyVote, int goalsScored, int goalsConceded, int ownGoals, boolean yellowCard, boolean redCard, int penaltiesScored, int penaltiesSaved, int penaltiesMissed, int assists, String note, String percTito, int maglia) {
        this.nome = nome;
        this.squadra = squadra;
        this.ruolo = ruolo;
        this.vote = vote;
        this.fantasyVote = fantasyVote;
        this.goalsScored = goalsScored;
        this.goalsConceded = goalsConceded;
        this.ownGoals = ownGoals;
        this.yellowCard = yellowCard;
        this.redCard = redCard;
        this.penaltiesScored = penaltiesScored;
        this.penaltiesSaved = penaltiesSaved;
        this.penaltiesMissed = penaltiesMissed;
        this.assists = assists;
        this.note = note;
        this.percTito = percTito;
        this.maglia = maglia;
        this.selected = false;
    }

    public FormazioneColumns(String nome, String squadra, Ruolo ruolo, float vote, float fantasyVote, int goalsScored, int goalsConceded, int ownGoals, boolean yellowCard, boolean redCard, int penaltiesScored, int penaltiesSaved, int penaltiesMissed, int assists, String note, String percTito, int maglia) {
        initialize(nome, squadra, ruolo, vote, fantasyVote, goalsScored, goalsConceded, ownGoals, yellowCard, redCard, penaltiesScored, penaltiesSaved, penaltiesMissed, assists, note, percTito, maglia);
    }

    /**
     * Builds an entry from name, team, shirt number and note alone: role Ruolo.T, both votes 0,
     * every counter 0, no cards and percTito null.
     */
    public FormazioneColumns(String nome, String squadra, int maglia, String note) {
        initialize(nome, squadra, Ruolo.T, 0f, 0f, 0, 0, 0, false, false, 0, 0, 0, 0, note, null, maglia);
    }

    /**
     * Does not call Object.clone; it passes each getter's value to the full constructor. The
     * String and Ruolo references are shared with the source, and selected ends up false.
     */
    @Override
    public FormazioneColumns clone() {
        return new FormazioneColumns(
                this.getNome(),
                this.getSquadra(),
                this.getRuolo(),
                this.getV(),
                this.getFv(),
                this.getGf(),
                this.getGs(),
                this.getAg(),
                this.getA(),
                this.getE(),
                this.getR(),
                this.getRp(),
                this.getRs(),
                this.getAs(),
                this.getNote(),
                this.getPercTito(),
                this.getMaglia());
    }

    /**
     * Overwrites the seventeen data fields of entry with this object's values, keeping entry's
     * identity and its selected flag. A null entry throws NullPointerException at the first
     * setter.
     */
    public void copyTo(FormazioneColumns entry) {
        entry.setNome(this.getNome());
        entry.setSquadra(this.getSquadra());
        entry.setRuolo(this.getRuolo());
        entry.setV(this.getV());
        entry.setFv(this.getFv());
        entry.setGf(this.getGf());
        entry.setGs(this.getGs());
        entry.setAg(this.getAg());
        entry.setA(this.getA());
        entry.setE(this.getE());
        entry.setR(this.getR());
        entry.setRp(this.getRp());
        entry.setRs(this.getRs());
        entry.setAs(this.getAs());
        entry.setNote(this.getNote());
        entry.setPercTito(this.getPercTito());
        entry.setMaglia(this.getMaglia());
    }
}
