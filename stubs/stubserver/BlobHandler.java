// Stand-in servers for this project (not part of the app): the blob store of the wizard's
// imageBlobId component (WizardHandler.storeBlob, ImageBlobIdComponent, ImageUtils), holding the
// posted images in memory.
//   POST {base}/blob/store (raw bytes)   -> the new blob id as plain text
//   GET  {base}/blob/preview/{size}/{id} -> the image scaled to fit size x size pixels, as PNG
//   GET  {base}/blob/get/{id}            -> the bytes as stored
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class BlobHandler implements HttpHandler {

    static final String PREFIX = "/blob";

    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        List<String> seg = Http.segments(ex, PREFIX);
        if (seg.size() == 1 && seg.get(0).equals("store") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String id = UUID.randomUUID().toString().replace("-", "");
            blobs.put(id, Http.body(ex));
            Http.text(ex, 200, "text/plain", id);
        } else if (seg.size() == 3 && seg.get(0).equals("preview") && blobs.containsKey(seg.get(2))) {
            Http.send(ex, 200, "image/png", preview(blobs.get(seg.get(2)), (int) Http.num(seg.get(1), 400)));
        } else if (seg.size() == 2 && seg.get(0).equals("get") && blobs.containsKey(seg.get(1))) {
            byte[] data = blobs.get(seg.get(1));
            boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            Http.send(ex, 200, png ? "image/png" : "application/octet-stream", data);
        } else {
            Http.notFound(ex);
        }
    }

    /** Scales the image down (never up) to fit size x size; data that is no image is returned as is. */
    private static byte[] preview(byte[] data, int size) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return data;
        }
        double ratio = Math.min(1.0, Math.min((double) size / image.getWidth(), (double) size / image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
        int h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }
}
