package syncserver

/**
 * Stands in for the sync server's back up and sync promo route: the mail with a link to the desktop app, which
 * the server sends to the account's e-mail. The stand-in sends no mail; it keeps the e-mails it was asked to
 * mail, one an ask. Answers are (status, body) pairs that [SyncServer] sends.
 */
class BackupSyncRoutes {

    /** The e-mails of the accounts that asked for the desktop link, in the order asked. */
    val promoEmailsSent: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun route(route: String, account: SyncServer.Account): Pair<Int, String>? = when (route) {
        "sendBackUpAndSyncPromoEmail" -> {
            promoEmailsSent.add(account.email)
            204 to ""
        }
        else -> null
    }
}
