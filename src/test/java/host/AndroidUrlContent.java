package host;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

/**
 * Makes URLConnection.getContent() answer as it does on Android, which has no content handlers of
 * its own: the body's InputStream for every type. The JDK would turn an image into an AWT
 * ImageProducer (its java.desktop handlers), so "(InputStream) url.getContent()" would fail here.
 */
public class AndroidUrlContent implements ContentHandlerFactory {

    /** Installs the factory; the JDK takes one per JVM and refuses the next, which is then already in place. */
    public static void install() {
        try {
            URLConnection.setContentHandlerFactory(new AndroidUrlContent());
        } catch (Error alreadyInstalled) {
            // installed by an earlier test, maybe from another sandbox class loader
        }
    }

    @Override
    public ContentHandler createContentHandler(String mimetype) {
        return new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
