/*
 * A stub game server runs as a child JVM serving two messages. The service must post them as
 * notifications, and the server's echo of the request is checked for its signed parameters. The
 * other two tests check that a boot broadcast starts the service, and check getSig and httpPost
 * directly.
 */
package com.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.game.dragonball.DragonballActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FairytailServiceTest {
	@Test
	public void servedMessagesBecomeNotifications() throws Exception {
		File json = File.createTempFile("messages", ".json");
		json.deleteOnExit();
		Files.writeString(json.toPath(), "{\"result\":[{\"nId\":1,\"title\":\"t\",\"text\":\"first\"},{\"nId\":2,\"title\":\"t\",\"text\":\"second\"}]}");
		// Port 0 lets the server pick a free port; the relative source path assumes the tests run
		// from the project root, and merging stderr keeps errors on the stream read below.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "0", json.getPath())
				.redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			String listening = out.readLine();
			DragonballActivity activity = Robolectric.setupActivity(DragonballActivity.class);
			activity.SetServerIPandUID("127.0.0.1:" + listening.substring(listening.lastIndexOf(':') + 1), "key1");
			// The service is created by hand from the intent the activity started, because
			// Robolectric does not run started services on its own.
			Robolectric.buildService(FairytailService.class, shadowOf(activity).getNextStartedService()).create();
			ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
			for (int i = 0; i < 300 && nm.size() < 2; i++) {
				Thread.sleep(100);
			}
			// The service reuses one Notification, and the shadow keeps it rather than a copy, so
			// both ids show the last text here.
			assertNotNull(nm.getNotification(1));
			assertEquals("second", String.valueOf(nm.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT)));
			Map<String, String> p = new HashMap<>();
			// The server's next line is "POST <uri> k=v ..."; tokens without an '=' after position
			// 0, such as POST and the URI, are skipped, and each pair splits at its first '='.
			for (String kv : out.readLine().split(" ")) {
				if (kv.indexOf('=') > 0) {
					p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				}
			}
			// sig is removed before the check because the signature is computed over the other
			// parameters only.
			String sig = p.remove("sig");
			assertEquals("1.0", p.get("version"));
			assertEquals("key1", p.get("session_key"));
			assertEquals("json", p.get("format"));
			assertTrue(p.get("time").matches("\\d+"));
			assertEquals(FairytailUtils.getSig(p), sig);
		} finally {
			server.destroy();
		}
	}

	@Test
	public void bootStartsService() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FairytailService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void sigSortsByNameAndRefusedPostIsNull() throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("b", "2");
		params.put("a", "1");
		assertEquals("e518e550cbba00b4e45ef09e902bed07", FairytailUtils.getSig(params)); // MD5 of "a=1b=2"
		// Binding port 0 and closing it at once leaves a port number with nothing listening, so
		// the post is refused and httpPost must return null rather than throw.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		socket.close();
		assertNull(FairytailUtils.httpPost("http://127.0.0.1:" + socket.getLocalPort() + "/dragon/client/notification", params));
	}
}
