/*
 * Each test passes a key list to AuthorizedKeysScript.appendKeys, runs the returned command and
 * inspects what it left behind: the text of authorized_keys and the modes of .ssh and the file.
 * run fails the test on any non-zero exit, showing the command's output.
 */
package app.keyexport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command that adds keys to authorized_keys, run by /bin/sh in a HOME of the test.
 */
public class AuthorizedKeysScriptTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void makesTheFileAndAddsEachKeyOnce() throws Exception {
        // The list holds a blank entry and the same key twice, and the second run adds it again
        // with spaces around it; one line remains, so entries are trimmed, blanks skipped and keys
        // already present not added.
        run(AuthorizedKeysScript.INSTANCE.appendKeys(Arrays.asList("ssh-rsa AAAA one", " ", "ssh-rsa AAAA one"), "authorized_keys"));
        run(AuthorizedKeysScript.INSTANCE.appendKeys(Arrays.asList("  ssh-rsa AAAA one  "), "authorized_keys"));

        assertEquals("ssh-rsa AAAA one\n", read());
        // The directory is rwx for the owner only, and the file read-write for the owner only.
        assertEquals("rwx------", permissions(".ssh"));
        assertEquals("rw-------", permissions(".ssh/authorized_keys"));
    }

    @Test
    public void startsANewLineAfterALastLineWithoutOneAndKeepsQuotesInAComment() throws Exception {
        new File(home.getRoot(), ".ssh").mkdirs();
        // The existing file ends without a newline.
        Files.write(new File(home.getRoot(), ".ssh/authorized_keys").toPath(), "ssh-rsa AAAA old".getBytes(StandardCharsets.UTF_8));

        // The key text carries a quote, $HOME and backticks, and must land in the file literally,
        // neither expanded nor run by the shell.
        run(AuthorizedKeysScript.INSTANCE.appendKeys(Arrays.asList("ssh-ed25519 BBBB it's $HOME `id`"), "authorized_keys"));

        assertEquals("ssh-rsa AAAA old\nssh-ed25519 BBBB it's $HOME `id`\n", read());
    }

    private String permissions(String path) throws Exception {
        return PosixFilePermissions.toString(
                Files.getPosixFilePermissions(home.getRoot().toPath().resolve(path)));
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(new File(home.getRoot(), ".ssh/authorized_keys").toPath()), StandardCharsets.UTF_8);
    }

    /**
     * HOME is replaced so .ssh resolves in the temporary folder; stderr joins stdout, and the
     * output is read before waitFor so a full pipe cannot stall the process.
     */
    private void run(String command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true);
        builder.environment().put("HOME", home.getRoot().getAbsolutePath());
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
    }
}
