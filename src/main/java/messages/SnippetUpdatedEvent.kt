package messages

import com.server.auditor.ssh.client.models.SnippetItem

/**
 * Posted on the app's event bus after a snippet was saved.
 */
class SnippetUpdatedEvent(val snippet: SnippetItem)
