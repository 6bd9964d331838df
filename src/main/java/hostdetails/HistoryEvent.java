/*
 * Carries whether another history page exists; the no-argument form reports none.
 */
package hostdetails;

public class HistoryEvent {

    private boolean hasNext;

    public HistoryEvent(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public HistoryEvent() {
        this.hasNext = false;
    }

    public boolean getHasNext() {
        return hasNext;
    }

}
