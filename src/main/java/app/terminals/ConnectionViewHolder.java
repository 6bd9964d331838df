/*
 * Binds one connection row of a RecyclerView list: the title and subtitle, an OS icon, an optional
 * live terminal preview tinted with the connection's color scheme, a close button and, optionally,
 * the state of a snippet run. bindConnection sets the order: title, icon, footer, preview styling,
 * then snippet status. Later steps can therefore overwrite footer text and close-button visibility
 * set by earlier ones. Each step looks the session up again in SessionManager using the connection
 * id cast to int, and treats a null session as disconnected. The three display flags are fixed at
 * construction and shared by every bind of this holder.
 */
package app.terminals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.sessions.common.base.BaseTerminalSession;
import com.valmenex.terminal.view.TerminalPreviewView;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.widget.DashRectangleView;

import app.di.DependencyContainer;

import formatting.ConnectionSubtitleFormatter;

import app.util.ThemeUtils;
import app.util.NetworkUtils;

import app.hostgroups.ui.SelectableItemViewHolder;

import app.terminal.scheme.TerminalSchemeRegistry;

import terminal.TerminalSession;

import snippets.SnippetExecutionResult;

import connection.ConnectionType;

import logging.ExceptionLogger;

import java.net.URI;

import icons.HostOsIcon;

class ConnectionViewHolder extends SelectableItemViewHolder {

    /**
     * This is the card background. updateSnippetStatus turns it grey when there is no session, and
     * bindPreviewStyle resets it on every bind.
     */
    View backgroundHolder;
    ConstraintLayout bottomPart;

    View topPreviewPart;
    View bottomPreviewPart;

    TextView footerText;
    TextView headerText;
    TextView emptyPreviewView;
    ImageView iconView;

    AppCompatImageView closeButton;

    /**
     * Supplies terminal color schemes; the holder uses it only to pick the preview frame's
     * background color.
     */
    TerminalSchemeRegistry colorHelper;

    /**
     * showCloseButton only permits the close button to appear. The binds still hide it whenever no
     * session exists for the row.
     */
    boolean showCloseButton;
    boolean showPreview;
    boolean showSnippetStatus;
    /**
     * Recomputed on each bind, so a recycled holder never keeps the previous row's value.
     */
    boolean hasHostId;

    TerminalPreviewView previewView;
    DashRectangleView progressView;
    View exitStatusView;

    /**
     * Child views are looked up once here, so later binds reuse the cached references.
     */
    ConnectionViewHolder(View view,
                         ConnectionListAdapter.ItemSelectionListener selectionListener,
                         boolean showPreviewOnTerminals,
                         boolean showCloseButton,
                         boolean showSnippetStatus) {
        super(view, selectionListener);
        showPreview = showPreviewOnTerminals;
        this.showSnippetStatus = showSnippetStatus;
        this.showCloseButton = showCloseButton;

        closeButton = view.findViewById(R.id.circle_close_button);
        previewView = view.findViewById(R.id.preview_image);
        progressView = view.findViewById(R.id.round_rect_progress);
        exitStatusView = view.findViewById(R.id.exit_status);
        backgroundHolder = view.findViewById(R.id.terminal_item_background_holder);
        emptyPreviewView = view.findViewById(R.id.empty_preview);

        bottomPart = view.findViewById(R.id.bottom_part_of_item);
        topPreviewPart = view.findViewById(R.id.top_part_of_preview);
        bottomPreviewPart = view.findViewById(R.id.bottom_part_of_preview);

        iconView = view.findViewById(R.id.imageView);
        headerText = view.findViewById(R.id.header_text);
        footerText = view.findViewById(R.id.footer_text);

        closeButton.setOnClickListener(view1 -> onCloseClicked(selectionListener, view1));
        // The button is hidden from the start when close buttons are off. Later binds make it
        // visible again only when showCloseButton is true.
        if (!showCloseButton) {
            closeButton.setVisibility(View.GONE);
        }

        colorHelper = TerminalSchemeRegistry.getInstance(view.getContext());
    }

    private void onCloseClicked(ConnectionListAdapter.ItemSelectionListener listener, View view) {
        // getBindingAdapterPosition returns NO_POSITION while the holder is being removed or
        // rebound, so a tap in that window is dropped instead of passing -1 to the listener.
        int position = getBindingAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onCloseClicked(position);
        }
    }

    /**
     * Chooses one of five states from the session and the snippet result. Exit code 0 gives a full
     * green bar and exit-code text. Integer.MIN_VALUE gives a red bar and connection-refused text.
     * Any other finished code, for example 127, gives a red bar and text built from 127. With no
     * finished result, a live session gives an indeterminate bar with running or connecting text,
     * and a missing session shows the refused state with the exit status view. Any exception is
     * reported, and the views stay as far as the method got.
     */
    private void updateSnippetStatus(Connection connection) {
        Context context = itemView.getContext();
        try {
            BaseTerminalSession session = SessionManager.getInstance().getTerminalSession((int) connection.getId());
            SnippetExecutionResult status = SessionManager.getInstance().getSnippetExecutionResult((int) connection.getId());
            // A result whose exit code is -1 counts as not finished, the same as having no result
            // at all.
            if (status != null && status.getExitCode() != -1) {
                // Snippet is finished
                exitStatusView.setVisibility(View.GONE);
                if (status.getExitCode() == 0) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_green));
                    progressView.setProgress(1.0f);
                    if (footerText != null) {
                        String str = context.getString(R.string.snippet_status_exit_code, status.getExitCode());
                        footerText.setText(str);
                        emptyPreviewView.setVisibility(View.VISIBLE);
                        emptyPreviewView.setText(str);
                    }
                } else if (status.getExitCode() == Integer.MIN_VALUE) {

                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_red));
                    progressView.setProgress(1.0f);
                    if (footerText != null) {
                        footerText.setText(R.string.snippet_status_connection_refused);
                        emptyPreviewView.setVisibility(View.VISIBLE);
                        emptyPreviewView.setText(R.string.snippet_status_connection_refused);
                    }
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_red));
                    progressView.setProgress(1.0f);
                    if (footerText != null) {
                        String str = context.getString(R.string.snippet_status_exit_code, status.getExitCode());
                        footerText.setText(str);
                        emptyPreviewView.setVisibility(View.VISIBLE);
                        emptyPreviewView.setText(str);
                    }
                }
            } else {
                // Snippet is still running?
                if (session != null) {
                    if (footerText != null) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setIndeterminate(true);
                        exitStatusView.setVisibility(View.GONE);

                        // A connected session means the snippet is treated as running, so the
                        // placeholder is hidden. Otherwise the placeholder repeats the connecting
                        // text.
                        if (session.isConnected()) {
                            footerText.setText(R.string.snippet_status_running_snippet);
                            emptyPreviewView.setVisibility(View.GONE);
                        } else {
                            footerText.setText(R.string.progressdialog_connecting);
                            emptyPreviewView.setVisibility(View.VISIBLE);
                            emptyPreviewView.setText(R.string.progressdialog_connecting);
                        }
                    }
                } else {
                    // connection refused?
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_red));
                    progressView.setProgress(1.0f);
                    if (footerText != null) {
                        // With a footer present, the progress bar made visible just above is
                        // hidden again and the exit status view takes its place. Without a footer,
                        // the full red bar stays.
                        progressView.setVisibility(View.GONE);
                        exitStatusView.setVisibility(View.VISIBLE);
                        emptyPreviewView.setVisibility(View.VISIBLE);
                        emptyPreviewView.setText(R.string.snippet_status_connection_refused);
                        footerText.setText(R.string.snippet_status_connection_refused);
                    }
                }
            }

            // For snippet rows this overrides the close-button state left by bindPreviewStyle, and
            // greys the card when no session exists. The grey lasts until the next
            // bindPreviewStyle call restores the card color.
            if(session == null) {
                closeButton.setVisibility(View.GONE);
                backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_light_grey_5));
            } else if(showCloseButton) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ExceptionLogger.Logger.report(e);
        }
    }

    @Override
    protected void bindItemContent(Object obj, boolean isSelected) {
        // Adapter items are cast to ConnectionItem, so any other object type throws
        // ClassCastException here.
        bindConnection((ConnectionListAdapter.ConnectionItem) obj, isSelected);
    }

    /**
     * With an alias, the alias becomes the header and the text NetworkUtils builds from the URI
     * becomes the footer. Without one, that text moves to the header and the footer is cleared. A
     * null URI yields empty text. bindFooter or updateSnippetStatus may replace the footer later.
     */
    void bindTitle(URI uri, String hostAlias) {
        String subTitle = uri != null ? NetworkUtils.buildUserHostPortFromUri(uri) : "";
        if (TextUtils.isEmpty(hostAlias)) {
            headerText.setText(subTitle);
            footerText.setText("");
        } else {
            headerText.setText(hostAlias);
            footerText.setText(subTitle);
        }
    }

    /**
     * Styles the card for preview or plain mode. In preview mode it also attaches the preview view
     * to the session id and paints the preview frame in the scheme's background color.
     */
    void bindPreviewStyle(Connection connection) {
        // Reset to the card's colour on every bind because updateSnippetStatus may have turned a recycled
        // holder grey.
        backgroundHolder.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.terminal_item_background));

        if (showPreview) {
            this.bottomPart.setBackgroundResource(R.drawable.terminal_layout_under_preview);
        } else {
            this.bottomPart.setBackgroundResource(R.drawable.clickable_layout_bg);
        }

        if (showPreview) {
            // Any failure in this block is reported and leaves preview styling partly applied.
            // That includes a ClassCastException if a frame background is not a GradientDrawable.
            try {
                BaseTerminalSession session = SessionManager.getInstance().getTerminalSession((int) connection.getId());
                if (session == null) {
                    emptyPreviewView.setVisibility(View.VISIBLE);
                } else {
                    emptyPreviewView.setVisibility(View.GONE);
                }
                // The preview is attached even when there is no session; the placeholder made
                // visible above is then shown with it.
                previewView.setTerminalSessionId((int) connection.getId());

                previewView.setAttachedView(true);
                previewView.setVisibility(View.VISIBLE);

                String schemeId = connection.getColorScheme();
                // A null or empty scheme id falls back to the adapter's default scheme, and
                // getBackgroundColor is given white as its fallback argument.
                String defaultSchemeId = TextUtils.isEmpty(schemeId) ? ConnectionListAdapter.DEFAULT_COLOR_SCHEME : schemeId;
                int color = colorHelper.findScheme(defaultSchemeId).getBackgroundColor(Color.WHITE);

                previewView.setBackgroundColor(color);
                this.topPreviewPart.setBackgroundResource(R.drawable.terminal_layout_top_preview);
                this.bottomPreviewPart.setBackgroundResource(R.drawable.terminal_layout_bottom_preview);

                Drawable bgTopDrawable = topPreviewPart.getBackground();
                // Both casts require the frame drawables set just above to be GradientDrawables,
                // so setColor can tint them with the scheme color.
                GradientDrawable bgTopGradientDrawable = (GradientDrawable) bgTopDrawable;

                Drawable bgBottomDrawable = bottomPreviewPart.getBackground();
                GradientDrawable bgBottomGradientDrawable = (GradientDrawable) bgBottomDrawable;

                bgTopGradientDrawable.setColor(color);
                bgBottomGradientDrawable.setColor(color);

                previewView.requestLayout();
            } catch (Exception e) {
                ExceptionLogger.Logger.report(e);
            }
        }

        if (showPreview) {
            // In preview mode the preview's parent is hidden only if the preview itself is
            // INVISIBLE. In plain mode the parent is always hidden.
            if (previewView.getVisibility() == View.INVISIBLE) {
                ((View) previewView.getParent()).setVisibility(View.GONE);
            } else {
                ((View) previewView.getParent()).setVisibility(View.VISIBLE);
            }

            headerText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_white));
            closeButton.setImageResource(R.drawable.ic_circled_close_transparent);
        } else {
            ((View) previewView.getParent()).setVisibility(View.GONE);
            headerText.setTextColor(ThemeUtils.resolveThemeColor(itemView.getContext(), android.R.attr.textColor));
            closeButton.setImageResource(R.drawable.ic_circled_close);
        }

        // The close button shows only for a live session and only if this holder allows it. With
        // no session it is hidden whatever showCloseButton says.
        if(SessionManager.getInstance().getTerminalSession((int) connection.getId()) == null) {
            closeButton.setVisibility(View.GONE);
        } else if(showCloseButton){
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    void bindFooter(Connection connection, ConnectionSubtitleFormatter formatter) {
        // The formatter's text replaces the footer from bindTitle only when snippet status is off;
        // otherwise updateSnippetStatus writes the footer.
        if (!showSnippetStatus) {
            footerText.setText(formatter.format(connection));
        }
    }

    /**
     * Takes the OS type from the stored host record when the host id resolves to one, and
     * otherwise from the connection itself. It then picks the connected or disconnected variant
     * depending on whether a session exists. Local connections without a host record always get
     * the local icon.
     */
    void bindIcon(Connection connection) {
        HostDBModel dbModel = null;
        if(connection.getHostId() != null) {
            dbModel = DependencyContainer.getInstance().getHostsDbAdapter().getItemByLocalId(connection.getHostId());
        }

        TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession((int) connection.getId());
        if(dbModel == null) {
            if(connection.getType() == ConnectionType.local) {
                if(terminalSession != null) {
                    iconView.setImageDrawable(HostOsIcon.LOCAL.getConnectedIcon(itemView.getContext()));
                } else {
                    iconView.setImageDrawable(HostOsIcon.LOCAL.getDisconnectedIcon(itemView.getContext()));
                }
            } else {
                // A non-local connection without a host record is cast to ActiveConnection to read
                // its OS model type; any other connection class would throw ClassCastException.
                BaseConnection activeConnection = (ActiveConnection) connection;
                if (terminalSession != null) {
                    iconView.setImageDrawable(HostOsIcon.fromOsModelType(activeConnection.getOsModelType()).getConnectedIcon(itemView.getContext()));
                } else {
                    iconView.setImageDrawable(HostOsIcon.fromOsModelType(activeConnection.getOsModelType()).getDisconnectedIcon(itemView.getContext()));
                }
            }
        } else  {
            if(terminalSession != null) {
                iconView.setImageDrawable(HostOsIcon.fromOsModelType(dbModel.getOsModelType()).getConnectedIcon(itemView.getContext()));
            } else {
                iconView.setImageDrawable(HostOsIcon.fromOsModelType(dbModel.getOsModelType()).getDisconnectedIcon(itemView.getContext()));
            }
        }
    }

    /**
     * bindFooter runs after bindTitle so it can replace the footer. updateSnippetStatus runs last
     * so its footer text and close-button state win over earlier steps. A new formatter is created
     * for each bind.
     */
    protected void bindConnection(ConnectionListAdapter.ConnectionItem item, boolean isSelected) {
        BaseConnection connection = item.connection;
        URI uri = connection.getUri();

        bindTitle(uri, connection.getAlias());

        hasHostId = connection.getHostId() != null;

        ConnectionSubtitleFormatter formatter = new ConnectionSubtitleFormatter();

        bindIcon(connection);

        bindFooter(connection, formatter);

        bindPreviewStyle(connection);

        if (showSnippetStatus) {
            updateSnippetStatus(connection);
        }
    }
}
