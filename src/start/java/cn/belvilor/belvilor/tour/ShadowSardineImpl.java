package cn.belvilor.belvilor.tour;

import com.github.sardine.impl.SardineImpl;

import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's own org.apache.http.conn.ssl classes (in android-all, loaded before the app's
 * httpclient 4.5) lack the INSTANCE fields that httpclient's SSLConnectionSocketFactory reads when
 * it is first loaded, so SardineImpl's constructor fails with NoSuchFieldError on this host (on a
 * device targeting API 28 or later those legacy classes are off the class path). Only the https
 * socket factory is replaced; the loopback WebDAV server is plain http. Registered for the start
 * and the tests in robolectric.properties.
 */
@Implements(value = SardineImpl.class, isInAndroidSdk = false)
public class ShadowSardineImpl {
    @Implementation
    protected ConnectionSocketFactory createDefaultSecureSocketFactory() {
        return PlainConnectionSocketFactory.getSocketFactory();
    }
}
