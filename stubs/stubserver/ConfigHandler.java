// Stand-in servers for this project (not part of the app): the configuration server that
// LoadActivity (common/config/ConfigLoader) and acSwitchConfig fetch the config XML from.
//   GET {base}/config/{name}.xml -> the XML file data/{name}.xml (status 200)
//   GET {base}/config/unavailable -> body "503": the app shows its connection-error dialog
//   GET {base}/config/empty -> empty body: also the connection-error dialog
//   GET {base}/config/{anything else} -> body "404": the app shows its config-not-found dialog
// Like the real service, these answers come with status 200; the app reads the body only.
// URLs in the files are written for http://localhost:18080; when the server runs elsewhere they
// are rewritten to the address the client used (as in every JSON reply, see Http.json).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

final class ConfigHandler implements HttpHandler {

    static final String PREFIX = "/config";
    private final Path dir;

    ConfigHandler(Path dir) {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        String name = seg.size() == 1 ? seg.get(0) : "";
        Path file = dir.resolve(name);
        if (name.equals("unavailable")) {
            Http.text(ex, 200, "text/plain", "503");
        } else if (name.equals("empty")) {
            Http.text(ex, 200, "text/plain", "");
        } else if (name.endsWith(".xml") && !name.contains("..") && Files.isRegularFile(file)) {
            String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            Http.text(ex, 200, "text/xml", xml.replace(Http.WRITTEN_FOR, Http.base(ex)));
        } else {
            Http.text(ex, 200, "text/plain", "404");
        }
    }
}
