package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the API stand-in (ApiServer): images that the app loads from this server. GET staticmap stands
 * in for the static map service that MapUtils calls (the start and the tests point the storage key
 * staticMapBaseUrl at baseUrl() + "/staticmap?sensor=false"): a PNG of the asked "size" (WxH) times
 * "scale", of plain map colour with a marker at its centre. GET images/{name}.png answers the seed's
 * pictures (logos, covers, galleries, avatars) as a PNG of one colour that the name picks, of the asked
 * "size" or 320x200.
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
            graphics.setColor(Color.getHSBColor((request.pathParam("name").hashCode() & 0xFFFF) / 65536f, 0.45f, 0.8f));
            graphics.fillRect(0, 0, size[0], size[1]);
            graphics.dispose();
            return Response.png(encode(image));
        });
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
