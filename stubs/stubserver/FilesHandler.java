// Stand-in servers for this project (not part of the app): a plain web server for the images and
// web pages that the sample config names (acShowImage, acOpenURL, about, sign-up, callout and
// cluster images), serving the files under data/files.
//   GET {base}/files/{path}
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class FilesHandler implements HttpHandler {

    static final String PREFIX = "/files";

    private final Path root;

    FilesHandler(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Path file = root.resolve(String.join("/", Http.segments(ex, PREFIX))).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            Http.notFound(ex);
            return;
        }
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".xml") ? "text/xml;charset=UTF-8"
                : "application/octet-stream";
        Http.send(ex, 200, type, Files.readAllBytes(file));
    }
}
