package app.hostgroups.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.InvitationStatus;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import app.util.ThemeUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

/**
 * Базовый ViewHolder для элементов команды
 *
 * Предоставляет общую функциональность для ViewHolder'ов,
 * работающих с командами и участниками.
 */
public abstract class BaseTeamViewHolder extends RecyclerView.ViewHolder {

    /**
     * Colours are resolved lazily on first use, because the theme comes from the item view's
     * context and is then fixed for this holder.
     */
    private final Lazy<Integer> primaryColor = LazyKt.lazy(() -> {
        Context context = itemView.getContext();
        return ThemeUtils.resolveThemeColor(context, com.server.auditor.ssh.client.R.attr.colorPrimary);
    });

    private final Lazy<Integer> textColor = LazyKt.lazy(() ->
            ThemeUtils.resolveThemeColor(itemView.getContext(), android.R.attr.textColor));
    private final Lazy<Integer> textColorSecondary = LazyKt.lazy(() ->
            ThemeUtils.resolveThemeColor(itemView.getContext(), android.R.attr.textColorSecondary));

    public BaseTeamViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Возвращает первичный цвет темы
     */
    private int getPrimaryColor() {
        return primaryColor.getValue();
    }

    /**
     * Возвращает основной цвет текста
     */
    private int getTextColor() {
        return textColor.getValue();
    }

    /**
     * Возвращает вторичный цвет текста
     */
    private int getSecondaryTextColor() {
        return textColorSecondary.getValue();
    }

    /**
     * Получает текстовое представление статуса приглашения
     *
     * @param invitationStatus статус приглашения
     * @return текстовое представление статуса
     */
    public final String getInvitationStatusText(@NonNull InvitationStatus invitationStatus) {
        Context context = itemView.getContext();
        // Only PENDING has a text; any other status reaches the throw below.
        switch (invitationStatus) {
            case PENDING:
                return context.getString(R.string.team_member_invitation_stus_pending);
        }
        // Thrown for any status with no case above, so adding a status needs a new case here.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Возвращает первичный цвет темы, если флаг установлен, иначе 0
     *
     * @param isInvitationStatus флаг выбора цвета
     * @return цвет
     */
    public final int pickPrimaryColor(boolean isInvitationStatus) {
        // Zero is returned as "no colour", so callers must treat 0 as "leave the default".
        return isInvitationStatus ? getPrimaryColor() : 0;
    }

    /**
     * Получает цвет аватара на основе данных пользователя
     *
     * @param userId идентификатор пользователя
     * @param userName имя пользователя
     * @return цвет аватара
     */
    public final int getAvatarColor(long userId, String userName) {
        int colorIndex;
        // A non-zero user id picks the colour, so one user keeps one colour; a zero id falls back
        // to the name length, so different names of equal length share a colour.
        if (userId != 0) {
            // Math.abs guards against a negative id, whose remainder would be negative. Example:
            // with 8 colours, id -13 gives -5, so index 5.
            colorIndex = (int) Math.abs(userId % TeamOnlineWidget.Companion.getAvatarColors().size());
        } else {
            // userName must not be null when userId is 0, or this line throws.
            colorIndex = Math.abs(userName.length() % TeamOnlineWidget.Companion.getAvatarColors().size());
        }
        return TeamOnlineWidget.Companion.getAvatarColors().get(colorIndex);
    }

    /**
     * Возвращает цвет для текста статуса в зависимости от типа статуса
     *
     * @param invitationStatus статус пользователя
     * @return цвет статуса
     */
    public final int getStatusTextColor(@Nullable InvitationStatus invitationStatus) {
        // A null status means no pending invitation, so the primary text colour is used; any
        // status dims the text.
        if (invitationStatus == null) {
            return getTextColor();
        }
        return getSecondaryTextColor();
    }
}
