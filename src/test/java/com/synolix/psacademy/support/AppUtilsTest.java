/*
 * Exercises the support helpers under Robolectric through their static methods and the
 * SessionPrefs singleton. Each test uses only the application context as state: a form POST
 * against a local HTTP server, tab names read from Base64-encoded JSON files written into the
 * library directory, the unread-notification counter, and the login and logout state of the
 * preferences.
 */
package com.synolix.psacademy.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void postRequestSendsTheFormAndReturnsTheBodyOrThrowsOnAnError() throws Exception {
    // A one-element array lets the handler lambda, which runs on the server's thread, hand the
    // captured request back to the test, since a lambda can only capture effectively final locals.
    final String[] received = new String[1];
    // Port 0 lets the system pick a free port, read back below through getAddress(); a backlog of
    // 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      in.transferTo(body);
      // Stores the request as "type|body" so the asserts can check the type with startsWith and
      // the body with endsWith, whatever charset parameter follows the type.
      received[0] = exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8");
      // Only a query of exactly route=ok gets 200; any other query gets 500 with the same JSON
      // body, so the error case shows that the helper looks at the status and not only at the
      // body.
      boolean ok = exchange.getRequestURI().getQuery().equals("route=ok");
      byte[] reply = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
      OutputStream out = exchange.getResponseBody();
      out.write(reply);
      out.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?route=";
    try {
      assertEquals("{\"status\":true}", AppUtils.postRequest(context, base + "ok", "customer_id=7&login_source=x"));
      assertTrue(received[0].startsWith("application/x-www-form-urlencoded"));
      assertTrue(received[0].endsWith("|customer_id=7&login_source=x"));
      try {
        // The reply carries a 500 status even though its body is still {"status":true}, and the
        // test expects it to surface as an IOException.
        AppUtils.postRequest(context, base + "fail", "a=b");
        fail("a server error must not pass as a reply");
      } catch (IOException expected) {
      }
    } finally {
      // This sits in finally so that a failed assert still shuts the server down; 0 means it does
      // not wait for open exchanges.
      server.stop(0);
    }
  }

  /**
   * Stores the JSON as Base64 of its UTF-8 bytes. The name is appended straight onto the directory
   * string, so that string must already end in a separator.
   */
  private void writeLibraryFile(String name, String json) throws IOException {
    FileOutputStream out = new FileOutputStream(AppUtils.getLibraryDirectory(context) + name);
    out.write(Base64.encode(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
    out.close();
  }

  @Test
  public void libraryTabsComeFromTheSyncedPagesOfTheTypeOrBundle() throws Exception {
    // Before any file exists, a type with no synced page is expected to give an empty list, not
    // null.
    assertTrue(AppUtils.getLibraryTabNames(context, "video", null).isEmpty());

    // The test expects the type string "test_preparation, mock_test" to map to this file, and the
    // tab names to be the name fields of the products array, in order.
    writeLibraryFile("test_preparation_mock_test_app_library.json",
        "{\"products\":[{\"name\":\"Physics\",\"products\":[]},{\"name\":\"Maths\",\"products\":[]}]}");
    // Bundle pages share one combo file keyed by bundle id; only key 55 is present, so 56 is
    // expected to count as not synced.
    writeLibraryFile("app_library_combo_products.json", "{\"55\":[{\"name\":\"Bundle part\",\"products\":[]}]}");

    assertEquals(Arrays.asList("Physics", "Maths"),
        AppUtils.getLibraryTabNames(context, "test_preparation, mock_test", null));
    assertEquals(Arrays.asList("Bundle part"), AppUtils.getLibraryTabNames(context, "combo", "55"));
    assertTrue(AppUtils.isComboProductSynced(context, "55"));
    assertFalse(AppUtils.isComboProductSynced(context, "56"));
  }

  @Test
  public void unreadCountRisesWithNewMessagesAndFallsWhenOneIsOpened() {
    SessionPrefs prefs = SessionPrefs.getInstance(context);
    // Two new messages raise UNREAD_NOTIFICATION to 2 and set NEW_NOTIFICATION to "1".
    AppUtils.updateNotificationState(context, true);
    AppUtils.updateNotificationState(context, true);
    assertEquals(2, prefs.getInt("UNREAD_NOTIFICATION"));
    assertEquals("1", prefs.get("NEW_NOTIFICATION"));

    // Three openings against a count of 2 must end at 0, not -1, so the count stops at zero and
    // the flag drops to "0".
    AppUtils.updateNotificationState(context, false);
    AppUtils.updateNotificationState(context, false);
    AppUtils.updateNotificationState(context, false);
    assertEquals(0, prefs.getInt("UNREAD_NOTIFICATION"));
    assertEquals("0", prefs.get("NEW_NOTIFICATION"));
  }

  @Test
  public void aNewLoginIsUnregisteredForPushAndLogoutForgetsTheCustomer() {
    SessionPrefs prefs = SessionPrefs.getInstance(context);
    // APP_ID is set to a real value first, so the asserts can see saveLogin reset it to "0".
    prefs.set("APP_ID", "device-1");
    prefs.saveLogin("a@b.example", "42");
    assertTrue(prefs.isLoggedIn());
    assertEquals("0", prefs.get("APP_ID"));
    assertEquals("42", prefs.get("CUSTOMER_ID"));

    // After logout, CUSTOMER_ID reads "0" rather than being empty.
    prefs.logout();
    assertFalse(prefs.isLoggedIn());
    assertEquals("0", prefs.get("CUSTOMER_ID"));
  }
}
