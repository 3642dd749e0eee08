/*
 * A catalogue track: a Piece with the display text, file names and ordering that the loader reads
 * from each track entry. Each text field holds one string already chosen from the entry's
 * per-locale map, so nothing here depends on the locale later. A track is sold when it has its own
 * product id or lists products it belongs to; otherwise EntitlementChecker marks it free, and a
 * track such as bourree carries its own product id.
 */
package org.ixvatec.violinpracticepartner.d;

public class Track extends Piece {

    private String trackId;
    /**
     * The device locale's title if the catalogue has one, else the en-GB one; the loader skips a
     * track entry whose title is not a locale map.
     */
    private String trackTitle;
    /**
     * Like trackTitle, each of these text fields is read from a locale map in the catalogue entry.
     */
    private String subTitle;
    private String composer;
    private String arranger;
    private String list;
    private String number;
    private String listNumber;
    private String grade;
    private String pieceNotes;
    private String performanceTrackName;
    /**
     * May be missing from the entry: CatalogTest's good track has none and still loads.
     */
    private String quantizedTrackName;
    private String tonality;
    private String defaultKey;
    private boolean count;
    /**
     * Read from the entry's numeric order field.
     */
    private int order;

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getArranger() {
        return arranger;
    }

    public void setArranger(String arranger) {
        this.arranger = arranger;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getListNumber() {
        return listNumber;
    }

    public void setListNumber(String listNumber) {
        this.listNumber = listNumber;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPieceNotes() {
        return pieceNotes;
    }

    public void setPieceNotes(String pieceNotes) {
        this.pieceNotes = pieceNotes;
    }

    public String getPerformanceTrackName() {
        return performanceTrackName;
    }

    public void setPerformanceTrackName(String performanceTrackName) {
        this.performanceTrackName = performanceTrackName;
    }

    public String getQuantizedTrackName() {
        return quantizedTrackName;
    }

    public void setQuantizedTrackName(String quantizedTrackName) {
        this.quantizedTrackName = quantizedTrackName;
    }

    public String getTonality() {
        return tonality;
    }

    public void setTonality(String tonality) {
        this.tonality = tonality;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }

    public boolean isCount() {
        return count;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
