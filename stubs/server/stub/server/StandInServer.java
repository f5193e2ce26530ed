// Stand-in for every server the app talks to.
// One Netty server on 127.0.0.1:443 (TLS, certificate from the keystore that the build makes) and on
// 127.0.0.1:80 (plain), for every host that stubs/hosts maps to this machine. Each part of the show adds
// its routes in ROUTES; every answer is computed from stubs/data and from what the clients sent.
package stub.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;

public final class StandInServer {

    /** HTTP routes, asked in order; the first that answers wins. */
    public static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
    /** Websocket routes, asked in order on an upgrade request. */
    public static final List<SocketRoute> SOCKETS = new CopyOnWriteArrayList<>();

    private static StandInServer running;

    private final EventLoopGroup group = new NioEventLoopGroup(2);
    /** The connections open now, which a device going off the network loses. */
    private final ChannelGroup connections = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final SslContext ssl;
    private Channel tls;
    private Channel plain;

    /**
     * Starts the server once per JVM, with every part's routes; later calls return the running one, on the network
     * again if a device went off it.
     */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                Show.register();
                running = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        running.network(true);
        return running;
    }

    private StandInServer() throws Exception {
        ssl = sslContext();
    }

    /**
     * The device on the network or off it, as the device sees the servers: off closes every open connection and
     * refuses new ones (nothing listens) until it is on again.
     */
    public synchronized void network(boolean on) {
        if (on && tls == null) {
            String bind = System.getProperty("stub.bind", "127.0.0.1");
            tls = bootstrap(ssl).bind(bind, Integer.getInteger("stub.tls.port", 443)).syncUninterruptibly().channel();
            plain = bootstrap(null).bind(bind, Integer.getInteger("stub.plain.port", 80)).syncUninterruptibly().channel();
        } else if (!on && tls != null) {
            tls.close().syncUninterruptibly();
            plain.close().syncUninterruptibly();
            tls = plain = null;
            connections.close().awaitUninterruptibly();
        }
    }

    public void stop() {
        network(false);
        group.shutdownGracefully();
        synchronized (StandInServer.class) {
            running = null;
        }
    }

    private static SslContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-tls/server.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(path)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        return SslContextBuilder.forServer(keys).build();
    }

    private ServerBootstrap bootstrap(final SslContext ssl) {
        return new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).option(ChannelOption.SO_REUSEADDR, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        connections.add(ch);
                        if (ssl != null) {
                            ch.pipeline().addLast(ssl.newHandler(ch.alloc()));
                        }
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(16 * 1024 * 1024),
                                new Handler(ssl != null));
                    }
                });
    }

    private static final class Handler extends SimpleChannelInboundHandler<Object> {
        private final boolean secure;
        private WebSocketServerHandshaker handshaker;
        private SocketRoute.Session session;

        Handler(boolean secure) {
            this.secure = secure;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof FullHttpRequest) {
                request(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof WebSocketFrame) {
                frame(ctx, (WebSocketFrame) msg);
            }
        }

        private void request(final ChannelHandlerContext ctx, FullHttpRequest msg) {
            Request request = new Request(secure, msg);
            if ("websocket".equalsIgnoreCase(msg.headers().get(HttpHeaderNames.UPGRADE))) {
                for (SocketRoute route : SOCKETS) {
                    if (!route.accepts(request)) {
                        continue;
                    }
                    String url = (secure ? "wss://" : "ws://") + request.host + request.path;
                    handshaker = new WebSocketServerHandshakerFactory(url, null, true, 1 << 24).newHandshaker(msg);
                    if (handshaker == null) {
                        WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                        return;
                    }
                    handshaker.handshake(ctx.channel(), msg);
                    final Channel channel = ctx.channel();
                    session = route.open(request, new SocketRoute.Peer() {
                        @Override
                        public void send(String text) {
                            channel.writeAndFlush(new TextWebSocketFrame(text));
                        }

                        @Override
                        public void close() {
                            channel.writeAndFlush(new CloseWebSocketFrame()).addListener(ChannelFutureListener.CLOSE);
                        }

                        @Override
                        public boolean isOpen() {
                            return channel.isActive();
                        }
                    });
                    return;
                }
            }
            Response response = null;
            try {
                for (Route route : ROUTES) {
                    response = route.serve(request);
                    if (response != null) {
                        break;
                    }
                }
                if (response == null) {
                    response = Response.text(404, "no stand-in route for " + request.host + request.path);
                }
            } catch (Exception e) {
                response = Response.text(500, String.valueOf(e));
            }
            FullHttpResponse out = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(response.status), Unpooled.wrappedBuffer(response.body));
            out.headers().set(HttpHeaderNames.CONTENT_TYPE, response.contentType);
            out.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.body.length);
            for (String[] header : response.headers) {
                out.headers().add(header[0], header[1]);
            }
            boolean keepAlive = HttpUtil.isKeepAlive(msg);
            if (keepAlive) {
                ctx.writeAndFlush(out);
            } else {
                ctx.writeAndFlush(out).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private void frame(ChannelHandlerContext ctx, WebSocketFrame frame) {
            if (frame instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), (CloseWebSocketFrame) frame.retain());
            } else if (frame instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof TextWebSocketFrame && session != null) {
                session.onText(((TextWebSocketFrame) frame).text());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (session != null) {
                session.onClose();
                session = null;
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
