// Stands in for the terminal library's preview of a session: the last rows of the session's screen as text, kept
// up to date while the view is attached and on a window. The text is black or white, whichever reads on the
// background it is given.
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

import terminal.TerminalSession;

public class TerminalPreviewView extends AppCompatTextView {

    private static final int PREVIEW_ROWS = 6;

    private final TerminalSession.OnScreenUpdatedListener screenListener = session -> showLastRows();
    private int sessionId = -1;
    private boolean attachedView;
    private TerminalSession session;

    public TerminalPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
        setMaxLines(PREVIEW_ROWS);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setTerminalSessionId(int sessionId) {
        if (this.sessionId != sessionId) {
            detach();
            this.sessionId = sessionId;
        }
    }

    /**
     * While attached the preview follows the session's screen; detached it keeps what it shows.
     */
    public void setAttachedView(boolean attachedView) {
        this.attachedView = attachedView;
        if (attachedView && isAttachedToWindow()) {
            attach();
        } else if (!attachedView) {
            detach();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setTextColor(ColorUtils.calculateLuminance(color) > 0.5 ? Color.BLACK : Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachedView) {
            attach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        detach();
        super.onDetachedFromWindow();
    }

    private void attach() {
        if (session == null) {
            session = SessionManager.getInstance().getTerminalSession(sessionId);
            if (session != null) {
                session.addOnScreenUpdatedListener(screenListener);
            }
        }
        showLastRows();
    }

    private void detach() {
        if (session != null) {
            session.removeOnScreenUpdatedListener(screenListener);
            session = null;
        }
    }

    private void showLastRows() {
        setText(session != null ? TextUtils.join("\n", session.getEmulator().getLastLines(PREVIEW_ROWS)) : "");
    }
}
