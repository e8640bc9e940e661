// Stand-in internet radio stream server for the app's channel list, run on this machine
// (the real stations can't be reached from here). Start it with:
//   java stubs/RadioServer.java PORT
// Serves endless WAV audio (PCM 16-bit mono, 8000 Hz) on http://127.0.0.1:PORT/channel1..3;
// channel n alternates between 220*n Hz and 330*n Hz every half second. Other paths: 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class RadioServer {
    static final int CHANNELS = 3;
    static final int RATE = 8000;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RadioServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("radio stub listening on http://127.0.0.1:" + port + "/channel1.." + CHANNELS);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int n = 0;
        if (path.matches("/channel\\d+")) n = Integer.parseInt(path.substring(8));
        if (n < 1 || n > CHANNELS || !ex.getRequestMethod().equals("GET")) {
            byte[] msg = "not found\n".getBytes();
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0); // chunked: endless stream
        try (OutputStream out = ex.getResponseBody()) {
            out.write(header());
            long t = 0;
            byte[] block = new byte[RATE / 10 * 2]; // 100 ms per block
            for (int i = 0; ; i++) {
                for (int s = 0; s < block.length / 2; s++, t++) {
                    boolean high = (t / (RATE / 2)) % 2 == 1;
                    double freq = (high ? 330.0 : 220.0) * n;
                    short v = (short) (Math.sin(2 * Math.PI * freq * t / RATE) * 8000);
                    block[2 * s] = (byte) v;
                    block[2 * s + 1] = (byte) (v >> 8);
                }
                out.write(block);
                if (i >= 10) { out.flush(); Thread.sleep(90); } // first second goes out at once
            }
        } catch (IOException | InterruptedException e) {
            // client disconnected: end this exchange quietly
        } finally {
            ex.close();
        }
    }

    // RIFF/WAVE header with maximal sizes, as live WAV streams use.
    static byte[] header() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(0xFFFFFFFF).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
         .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(0xFFFFFFFF);
        return b.array();
    }
}
