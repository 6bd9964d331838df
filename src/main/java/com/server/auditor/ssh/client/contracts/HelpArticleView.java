/*
 * View contract for a help article screen, through which a presenter sets the title, article body,
 * link and related article, or reports an error.
 */
package com.server.auditor.ssh.client.contracts;

import com.server.auditor.ssh.client.help.ConnectionInfo;

public interface HelpArticleView extends GenericView {

    void showArticleTitle(String title);

    void showArticle(ConnectionInfo connection);

    void closeArticle();

    void showArticleLink(String link, String linkName);

    void hideArticle();

    void showArticleError();

    void showRelatedArticle(ConnectionInfo connection);
}
