/*
 * Runs real commands through RuntimeGenerate, ProcessBuilderGenerate and RuntimeUtil, so sh, echo,
 * sleep, ls and pwd must be available. It checks that stdout and stderr are captured, that success
 * follows the exit value, and that envp and dir reach the child process. It also checks that a
 * call made without wait returns at once.
 */
package cn.net.brivedex.common.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExecTest {

    @Test
    void execCommandWaitsForExitValue() {
        R r = RuntimeGenerate.build().command("echo hello").wait(true).exec();
        assertTrue(r.isSuccess());
        assertEquals("hello", r.inputMsg().trim());
    }

    @Test
    void execWithoutWaitReturnsAtOnceWithoutExitValue() {
        // sleep 5 under a 2 s preemptive limit proves the call does not wait. The exit value stays
        // -1, and the result counts as failed.
        R r = assertTimeoutPreemptively(Duration.ofSeconds(2), () -> RuntimeGenerate.build().command("sleep 5").exec());
        assertEquals(-1, r.getExitValue());
        assertFalse(r.isSuccess());
    }

    @Test
    void execCommandListWithEnvpAndDir() throws Exception {
        // The canonical path is used so that pwd's output matches even when the temporary folder
        // is reached through a symbolic link.
        File dir = Files.createTempDirectory("exec").toFile().getCanonicalFile();
        R r = RuntimeGenerate.build().commands(Arrays.asList("sh", "-c", "echo $A; pwd"))
                .envp("A", "1").dir(dir).wait(true).exec();
        assertTrue(r.isSuccess());
        // echo $A prints 1 and pwd prints dir, one per line.
        assertEquals("1\n" + dir.getPath(), r.getInputStr().trim());
    }

    @Test
    void processBuilderAddsEnvToInherited() {
        // test -n "$PATH" fails if PATH is empty. Success therefore shows that putEnv adds B to
        // the inherited environment rather than replacing it, and errMsg is shown if the check
        // fails.
        R r = ProcessBuilderGenerate.build().commands(Arrays.asList("sh", "-c", "echo $B; test -n \"$PATH\""))
                .putEnv("B", "2").wait(true).exec();
        assertTrue(r.isSuccess(), r.errMsg());
        assertEquals("2", r.getInputStr().trim());
    }

    @Test
    void runtimeUtilExec() {
        R r = RuntimeUtil.exec(new String[]{"sh", "-c", "echo out; echo err >&2"}, true);
        assertTrue(r.isSuccess());
        assertEquals("out", r.getInputStr().trim());
        // stdout and stderr are captured separately.
        assertEquals("err", r.getErrorStr().trim());
    }

    @Test
    void failingCommandGivesErrorText() {
        R r = RuntimeUtil.exec(new String[]{"ls", "/no-such-dir"}, true);
        assertFalse(r.isSuccess());
        assertTrue(r.errMsg().contains("no-such-dir"));

        // A program that cannot start still yields an R whose error text names it, instead of an
        // exception.
        R missing = ProcessBuilderGenerate.build().commands(Arrays.asList("no-such-program")).wait(true).exec();
        assertFalse(missing.isSuccess());
        assertTrue(missing.errMsg().contains("no-such-program"));
    }
}
