// 车宝贝后端替身：为本项目编写的可运行的后端（com.sun.net.httpserver + Gson），状态全在内存，重启即清空。
// 提供应用调用的每条 /v1/... 路由（POST，表单或 multipart），以及 GET /files/<name> 取上传的图片。
package cn.obritra.carbaby.server;

import cn.obritra.carbaby.server.Http.Fail;
import cn.obritra.carbaby.server.Http.Req;
import cn.obritra.carbaby.server.Http.Route;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer() {
        new Accounts(store).routes(routes);
        new Friends(store).routes(routes);
        new Teams(store).routes(routes);
        new CarBay(store).routes(routes);
        new Chat(store).routes(routes);
    }

    /** 在 127.0.0.1 上监听；port 为 0 时随机选一个。返回实际端口 */
    public synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "carbaby-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(7));
                }
                if (file == null) Http.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else Http.send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            Route route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                Http.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body;
            try {
                Req req = Http.parse(ex);
                synchronized (store) {
                    body = Http.envelope("200", route.handle(req));
                }
            } catch (Fail f) {
                body = Http.envelope(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                body = Http.envelope("202", "服务器繁忙，请稍后再试");
            }
            Http.send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 独立运行：java ... cn.obritra.carbaby.server.BackendServer [port]，直到进程被结束 */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int bound = new BackendServer().start(port);
        System.out.println("carbaby backend: http://127.0.0.1:" + bound);
        new CountDownLatch(1).await();
    }
}
