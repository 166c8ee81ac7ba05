/*
 * Runs UpdateSYS and UpdateHOF background work directly on the test thread against a local
 * ScoreServer, then checks Core's static fields and the files written. setUp starts the server and
 * clears those statics, tearDown stops the server, and the offline test shows that a disconnected
 * network leaves both the server and the files untouched.
 */
package com.galvozo.americancivilwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvozo.americancivilwar.stubs.ScoreServer;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateTasksTest {
	private final ScoreServer srv = new ScoreServer();
	private Context ctx;

	@Before public void setUp() throws Exception {
		srv.start();
		ctx = RuntimeEnvironment.getApplication();
		// Cleared so each test sees only what its own task run set.
		Core.LATEST_VERSION = 0; Core.LATEST_MSG_NRO = 0; Core.LATEST_DEV_MSG = "";
	}

	@After public void tearDown() {srv.stop();}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(ctx.getFileStreamPath(name).toPath()), "UTF-8");
	}

	@Test public void sysSavesVersionAndMessage() throws Exception {
		srv.version = 3012; srv.msgNro = 105; srv.message = "New campaign out";
		// Called directly rather than executed, so the task finishes before the assertions; the
		// server answers with the version and message number lines and the message text.
		new UpdateSYS().doInBackground(ctx);
		assertEquals(3012, Core.LATEST_VERSION);
		assertEquals(105, Core.LATEST_MSG_NRO);
		assertEquals("New campaign out", Core.LATEST_DEV_MSG);
		// The task also records the fetched values in battlexy.txt in this exact pipe-separated
		// layout.
		assertEquals("1006|0|3012|New campaign out|105|1|1|1|1|", read("battlexy.txt"));
	}

	@Test public void hofUploadsUnsentAndKeepsTableFromVa2999() throws Exception {
		// The server starts with two entries, one with VA 3010 and one with VA 2500.
		srv.addEntry("TC=311&VP=2870&ES=41&SR=17&VPL=3&PVM=20240301&UN=Bob+Ray&VA=3010&FP=88&PT=6100");
		srv.addEntry("TC=402&VP=1990&ES=35&SR=11&VPL=2&PVM=20230105&UN=Old+Timer&VA=2500&FP=70&PT=7300");
		// The local line's eighth field is 0, marking a score not yet uploaded.
		Files.write(ctx.getFileStreamPath("hof.txt").toPath(),
				"|1003|250|3120|45|12|3|0|3005|77|5400|1|20240115|Ann Lee|\n".getBytes("UTF-8"));
		new UpdateHOF().doInBackground(ctx);
		// Two preloaded entries plus the uploaded local score make three, and the upload comes
		// last.
		assertEquals(3, srv.entries.size());
		assertEquals("{TC=250, VP=3120, ES=45, SR=12, TR=16669, VPL=3, PVM=20240115, UN=Ann Lee, VH=1003, VA=3005, CI=0, FP=77, PT=5400, GI=7}",
				srv.entries.get(2).toString());
		// The local line's flag becomes 1 after upload, and the downloaded row with VA 3010 is
		// kept while the one with VA 2500 is absent.
		assertEquals("|1003|250|3120|45|12|3|1|3005|77|5400|1|20240115|Ann Lee|\n"
				+ "|1003|311|2870|41|17|3|1|3010|88|6100|0|20240301|Bob Ray|\n", read("hof.txt"));
	}

	@Test public void offlineTasksNeitherCallNorWrite() {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reporting the active network as disconnected makes both tasks skip the server and write
		// no file, as the counts and file checks below show.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		srv.version = 3012; srv.msgNro = 105;
		new UpdateSYS().doInBackground(ctx);
		new UpdateHOF().doInBackground(ctx);
		assertEquals(0, srv.requests);
		assertFalse(ctx.getFileStreamPath("battlexy.txt").exists());
		assertFalse(ctx.getFileStreamPath("hof.txt").exists());
	}
}
