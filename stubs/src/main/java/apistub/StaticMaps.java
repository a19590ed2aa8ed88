package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Part of the API stand-in (ApiServer): images that the app loads from this server. GET staticmap stands
 * in for the static map service that MapUtils calls (the start and the tests point the storage key
 * staticMapBaseUrl at baseUrl() + "/staticmap?sensor=false"): a PNG of the asked "size" (WxH) times
 * "scale", of plain map colour with a marker at its centre. GET images/{name}.png answers the seed's
 * pictures (logos, covers, galleries, avatars) as a PNG of one colour that the name picks, of the asked
 * "size" or 320x200; names that differ in one character get far-apart colours. GET images/uploads/{id}
 * answers a picture that the app uploaded (upload() keeps it in "uploads"). GET vi/{id}/mqdefault.jpg
 * stands in for the video thumbnail service (YoutubeUtils' address setting points at baseUrl() + "/vi/"):
 * a frame of the colour that the video's id picks, with a play mark.
 */
final class StaticMaps implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.route("GET", "staticmap", request -> {
            int scale = Math.max(1, Math.min(2, request.intParam("scale", 1)));
            int[] size = size(request.param("size", "320x200"));
            BufferedImage image = new BufferedImage(size[0] * scale, size[1] * scale, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0xE8E4D8));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            graphics.setColor(new Color(0xFFFFFF));
            graphics.fillRect(0, image.getHeight() / 2 - 3 * scale, image.getWidth(), 6 * scale);
            graphics.fillRect(image.getWidth() / 3, 0, 6 * scale, image.getHeight());
            if (request.param("markers") != null) {
                graphics.setColor(new Color(0xD32F2F));
                graphics.fillOval(image.getWidth() / 2 - 8 * scale, image.getHeight() / 2 - 8 * scale, 16 * scale, 16 * scale);
            }
            graphics.dispose();
            return Response.png(encode(image));
        });
        server.route("GET", "images/{name}.png", request -> {
            int[] size = size(request.param("size", "320x200"));
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(colour(request.pathParam("name")));
            graphics.fillRect(0, 0, size[0], size[1]);
            graphics.dispose();
            return Response.png(encode(image));
        });
        server.route("GET", "images/uploads/{id}", request -> {
            JSONObject upload = server.store().find("uploads", request.pathParam("id"));
            if (upload == null) {
                return Response.error(404, "No such picture");
            }
            String content = upload.getString("content");
            return Response.image(content.startsWith("\u0089PNG") ? "image/png" : "image/jpeg", content);
        });
        server.route("GET", "vi/{id}/mqdefault.jpg", request -> {
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(colour(request.pathParam("id")).darker());
            graphics.fillRect(0, 0, 320, 180);
            graphics.setColor(new Color(0xECEFF1));
            graphics.fillPolygon(new int[] {140, 140, 185}, new int[] {65, 115, 90}, 3);
            graphics.dispose();
            return Response.png(encode(image));
        });
    }

    /**
     * Keeps an uploaded file ({"filename", "size", "content"}, as Request gives it) and answers its path
     * on this server, "images/uploads/{id}", which the areas answer as they answer the seed's pictures.
     */
    static String upload(JsonStore store, JSONObject file) {
        return "images/uploads/" + store.add("uploads", file).opt("id");
    }

    /** The colour that a name picks: its hash spread over the hues (Fibonacci hashing), so that near names differ. */
    private static Color colour(String name) {
        return Color.getHSBColor(((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.45f, 0.8f);
    }

    /** "WxH" as pixels, each between 1 and 640. */
    private static int[] size(String text) {
        String[] parts = text.split("x");
        int width = parts.length == 2 ? Integer.parseInt(parts[0].trim()) : 320;
        int height = parts.length == 2 ? Integer.parseInt(parts[1].trim()) : 200;
        return new int[] {Math.max(1, Math.min(640, width)), Math.max(1, Math.min(640, height))};
    }

    static byte[] encode(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
