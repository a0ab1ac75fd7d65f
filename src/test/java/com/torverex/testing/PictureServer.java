package com.torverex.testing;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * A loopback HTTP server for the image tests: /picture.png is a given PNG (by default 60 x 40, red over blue), any other
 * path is 404.
 * (Under the tests' graphics mode Fresco cannot decode it: Robolectric's BitmapFactory ignores the bitmap to reuse
 * that Fresco's decoder hands it, so the tests see the request; the console's snap shows the picture.)
 */
public final class PictureServer implements AutoCloseable {
    /** The paths requested so far. */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PictureServer() throws IOException {
        this(redOverBlue());
    }

    /** Serves the given PNG as /picture.png. */
    public PictureServer(byte[] png) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            boolean found = "/picture.png".equals(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    private static byte[] redOverBlue() throws IOException {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) image.setRGB(x, y, y < 20 ? 0xFF0000 : 0x0000FF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
