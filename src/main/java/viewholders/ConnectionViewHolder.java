package viewholders;

/**
 * Tag of an entry of a group path bar: the local id of the group it stands for, -1 for the top
 * level.
 */
public final class ConnectionViewHolder {

    public long id = -1L;
}
