/*
 * Holds one chat session tied to an access token. connect builds a configuration from the chat URL
 * system property and chooses a trust store by Android version. It registers FacebookSaslMechanism
 * under the X-FACEBOOK-PLATFORM name, then creates and opens the connection. login and sendMessage
 * use that connection, so connect must succeed first.
 */
package uk.co.senab.blueNotify.xmpp;

import android.net.Uri;
import android.os.Build;

import java.io.File;

import org.a.a.aa;
import org.a.a.ab;
import org.a.a.g_2;
import org.a.a.x;
import org.a.a.z;

public final class XmppConnection {

    /**
     * Stays null until connect completes its construction step and is reset to null by disconnect.
     */
    aa xmppConnection = null;

    String accessToken = null;

    public XmppConnection(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void connect() throws ab {
        z.c();
        z.e();

        // The fplus.chat.url system property overrides the default server; host and port are taken
        // from the parsed URI.
        Uri chat = Uri.parse(System.getProperty("fplus.chat.url", "xmpp://chat.facebook.com:5222"));
        g_2 config = new g_2(chat.getHost(), chat.getPort());
        config.v();
        config.x();
        config.z();
        config.d("bks");

        // On API 14 and above the AndroidCAStore type is set with a null path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // API Level >= 14, so we can load the AndroidCAStore
            config.c("AndroidCAStore");
            config.h();
            config.b(null);
        } else {
            // API Level < 14, so just load the BKS trust store
            config.c("BKS");            
            // Older devices use the javax.net.ssl.trustStore property, or else
            // java.home/etc/security/cacerts.bks.
            String trustStore = System.getProperty("javax.net.ssl.trustStore");
            
            if (null == trustStore) {
                trustStore = System.getProperty("java.home") +  
                    File.separator + "etc" + File.separator + "security" +  
                    File.separator + "cacerts.bks"; 
            }
            
            config.b(trustStore);
        }

        x.a("X-FACEBOOK-PLATFORM", FacebookSaslMechanism.class);
        x.a("X-FACEBOOK-PLATFORM", 0);

        // Init the XMPP Connection with the config we created
        this.xmppConnection = new aa(config);

        // Connect to the server
        xmppConnection.u();
    }

    public final void login() {
        // The access token is URI-encoded before it is passed along with the app ID and the
        // resource name.
        xmppConnection.a("YOUR_FACEBOOK_APP_ID", 
                Uri.encode(accessToken), "Application");
    }

    public final void sendMessage(String recipient, String message) {
        // The recipient ID gets a leading dash and the chat domain appended, so "123" becomes
        // "-123" followed by the domain.
        xmppConnection.i().a("-" + recipient + "@chat.facebook.com").a(message);
    }

    /**
     * Disconnect from the server and
     * close all connections.
     */
    public final void disconnect() {
        // Acts only when a connection exists and passes the check; the field is then cleared, so
        // later calls do nothing.
        if (xmppConnection != null && xmppConnection.g()) {
            xmppConnection.l();
            xmppConnection = null;
        }
    }

}
