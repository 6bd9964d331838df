/*
 * Base for list rows whose subclasses fill their views from an untyped item passed to bind.
 */
package vault;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object item);
}
