package standin.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Req;

/**
 * Stand-in server routes of the image host: serves uploaded images by path. The image-service
 * suffix after '@' is honoured for its size ("..._{w}w_{h}h_..." scales and crops to fill), and a
 * watermark URL ("bg@{w}w_{h}h..|watermark=1&..&object=<base64url path>|..") is answered by
 * drawing its stored objects on a white canvas of that size; layers that are not stored (the fixed
 * background, logo and text) are left out.
 */
final class ImageRoutes implements StandInServer.Routes {

    static final String HOST = "pic.images.example";

    private static final Pattern SIZE = Pattern.compile("^(\\d+)([wh])$");

    @Override
    public Reply refusal(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object answer(Req r) {
        if (!"GET".equals(r.method)) {
            return null;
        }
        String spec = r.path.substring(1);
        try {
            if (spec.contains("|watermark=")) {
                return composite(r.s, spec);
            }
            byte[] data = r.s.images.get(spec.split("@")[0]);
            if (data == null) {
                throw Store.notFound("image not found");
            }
            BufferedImage image = spec.contains("@") ? load(r.s, spec) : null;
            return image == null ? new Reply(200, data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data) : encode(image, spec);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The image of a path with its size suffix applied, or null when it is not stored or decodable. */
    private static BufferedImage load(Store s, String spec) throws IOException {
        String[] parts = spec.split("@", 2);
        byte[] data = s.images.get(parts[0]);
        BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (image == null || parts.length < 2) {
            return image;
        }
        int[] size = size(parts[1]);
        if (size[0] <= 0 && size[1] <= 0) {
            return image;
        }
        int w = size[0] > 0 ? size[0] : image.getWidth() * size[1] / image.getHeight();
        int h = size[1] > 0 ? size[1] : image.getHeight() * size[0] / image.getWidth();
        double scale = Math.max((double) w / image.getWidth(), (double) h / image.getHeight());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int sw = (int) Math.round(image.getWidth() * scale);
        int sh = (int) Math.round(image.getHeight() * scale);
        g.drawImage(image, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        g.dispose();
        return out;
    }

    /** {width, height} of an image-service suffix, 0 where it names none. */
    private static int[] size(String suffix) {
        int[] size = new int[2];
        for (String token : suffix.split("[_.]")) {
            Matcher m = SIZE.matcher(token);
            if (m.matches()) {
                size[m.group(2).equals("w") ? 0 : 1] = Integer.parseInt(m.group(1));
            }
        }
        return size;
    }

    private static Reply composite(Store s, String spec) throws IOException {
        String[] layers = spec.split("\\|");
        int[] size = size(layers[0].contains("@") ? layers[0].split("@", 2)[1] : "");
        BufferedImage canvas = new BufferedImage(Math.max(1, size[0]), Math.max(1, size[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        for (int i = 1; i < layers.length; i++) {
            Map<String, String> p = new HashMap<>();
            for (String pair : layers[i].split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if (!"1".equals(p.get("watermark")) || p.get("object") == null) {
                continue;
            }
            String object = new String(Base64.getUrlDecoder().decode(p.get("object")), StandardCharsets.UTF_8);
            BufferedImage image = load(s, object.replaceFirst("^http://" + HOST + "/", ""));
            if (image == null) {
                continue;
            }
            int x = parse(p.get("x"));
            int y = parse(p.get("y"));
            int position = parse(p.get("p"));
            int left = position % 3 == 0 ? canvas.getWidth() - image.getWidth() - x : position % 3 == 2 ? (canvas.getWidth() - image.getWidth()) / 2 : x;
            int top = position >= 7 ? canvas.getHeight() - image.getHeight() - y : position >= 4 ? (canvas.getHeight() - image.getHeight()) / 2 : y;
            g.drawImage(image, left, top, null);
        }
        g.dispose();
        return encode(canvas, "composite.jpg");
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Encodes as PNG when the spec ends in .png, else as JPEG. */
    private static Reply encode(BufferedImage image, String spec) throws IOException {
        boolean png = spec.endsWith(".png");
        BufferedImage out = image;
        if (!png && image.getType() != BufferedImage.TYPE_INT_RGB) {
            out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, out.getWidth(), out.getHeight());
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, png ? "png" : "jpg", bytes);
        return new Reply(200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
    }
}
