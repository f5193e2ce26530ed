/*
 * Client side of a WebSocket transport on Netty: init fixes host, port and scheme, connect opens
 * at once or schedules the open on the event loop group, and openConnection builds a bootstrap
 * whose pipeline ends in a fresh WebsocketHandler. Nearly all state is static, so every instance
 * shares one channel, event loop group, handler and observer; only reconnectFuture belongs to an
 * instance. init must run before connect, because the URI and socket address come from the fields
 * it sets. Outgoing frames go straight to the shared channel, while incoming traffic and lifecycle
 * events reach the observer through the handler.
 */
package uk.co.evrato.enmasse.core.transport.websocket;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker00;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker07;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker08;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker13;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.URI;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class Websocket implements Transport {

    /**
     * Read only by init, so a change through setWssSupport takes effect on the next init call, not
     * on a transport that is already initialised.
     */
    public static boolean wssSupport = true;

    /**
     * Set once the TCP connect succeeds and cleared by disconnect; while it is null,
     * sendTransportMessage drops frames without telling the observer.
     */
    public static Channel channel;
    public static EventLoopGroup eventLoopGroup;
    public static WebsocketHandler handler;
    public static TransportObserver observer;

    public static String scheme;
    public static String host;
    public static int port;
    public static int connectTimeout;
    public static int inactivityTimeout;
    
    /**
     * Pending delayed open from connect; an immediate connect cancels it so the scheduled attempt
     * does not open a second connection.
     */
    public ScheduledFuture reconnectFuture;
    
    public static WebsocketHandler getHandler() {
        return handler;
    }

    public static TransportObserver getObserver() {
        return observer;
    }

    public static String getHost() {
        return host;
    }

    public static int getPort() {
        return port;
    }

    public static int getInactivityTimeout() {
        return inactivityTimeout;
    }

    public static void setWssSupport(boolean wssSupport) {
        Websocket.wssSupport = wssSupport;
    }


    /**
     * Maps a WebSocket protocol version to the matching Netty client handshaker; createBootstrap
     * only asks for V13.
     */
    public static final class HandshakerFactory {
        public static WebSocketClientHandshaker newHandshaker(
                URI webSocketURL, WebSocketVersion version, String subprotocol,
                boolean allowExtensions, HttpHeaders customHeaders) {
            // Without an explicit limit, frame payloads may be up to Integer.MAX_VALUE bytes.
            return newHandshaker(webSocketURL, version, subprotocol, allowExtensions, customHeaders,
                    Integer.MAX_VALUE);
        }

        public static WebSocketClientHandshaker newHandshaker(
                URI webSocketURL, WebSocketVersion version, String subprotocol,
                boolean allowExtensions, HttpHeaders customHeaders, int maxFramePayloadLength) {
            if (version == WebSocketVersion.V13) {
                return new WebSocketClientHandshaker13(
                        webSocketURL, WebSocketVersion.V13, subprotocol, allowExtensions, customHeaders,
                        maxFramePayloadLength);
            }
            if (version == WebSocketVersion.V08) {
                return new WebSocketClientHandshaker08(
                        webSocketURL, WebSocketVersion.V08, subprotocol, allowExtensions, customHeaders,
                        maxFramePayloadLength);
            }
            if (version == WebSocketVersion.V07) {
                return new WebSocketClientHandshaker07(
                        webSocketURL, WebSocketVersion.V07, subprotocol, allowExtensions, customHeaders,
                        maxFramePayloadLength);
            }
            // The V00 handshaker takes no allowExtensions argument, so that flag is ignored for
            // this version.
            if (version == WebSocketVersion.V00) {
                return new WebSocketClientHandshaker00(
                        webSocketURL, WebSocketVersion.V00, subprotocol, customHeaders, maxFramePayloadLength);
            }

            // Any other version, null included, ends in a WebSocketHandshakeException.
            throw new WebSocketHandshakeException("Protocol version " + version + " not supported.");
        }

    }

    /**
     * Builds a new bootstrap and handler for each open attempt; the new handler replaces the
     * static one and captures the observer current at this moment, so connect has to store the
     * observer first.
     */
    public final Bootstrap createBootstrap() throws Exception {
        Bootstrap bootstrap = new Bootstrap();
        URI uri = new URI(scheme + "://" + host + ":" + port + "/ws");
        ELog.d(TAG, "uri=" + uri);
        SslContext sslCtx = null;
        String protocol = uri.getScheme() == null ? "ws" : uri.getScheme();
        if ("wss".equalsIgnoreCase(protocol)) {
            // Only wss gets an SSL context, built with the default client trust settings of
            // SslContextBuilder.
            sslCtx = SslContextBuilder.forClient().build();
        }
        final WebSocketClientHandshaker handshaker = HandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, new DefaultHttpHeaders());
        handler = new WebsocketHandler(handshaker, observer);

        final SslContext handlerSslContext = sslCtx;
        // connectTimeout is kept in seconds and converted here, so 10 becomes 10000 ms.
        bootstrap.group(getEventLoopGroup())
                .channel(NioSocketChannel.class)
                .remoteAddress(host, port)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout * 1000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel channel) {
                        ChannelPipeline pipeline = channel.pipeline();
                        if (handlerSslContext != null) {
                            // The TLS handler goes first so every later handler sees plain bytes;
                            // host and port are passed as the peer identity for the TLS engine.
                            pipeline.addLast(handlerSslContext.newHandler(channel.alloc(), getHost(), getPort()));
                        }
                        // IdleStateHandler fires an all-idle event after inactivityTimeout seconds
                        // with no read or write (0 turns it off), the codec and aggregator turn
                        // the upgrade reply into one FullHttpResponse of at most 8192 bytes, and
                        // the handler consumes it.
                        pipeline.addLast(
                                new IdleStateHandler(0, 0, getInactivityTimeout()),
                                new HttpClientCodec(),
                                new HttpObjectAggregator(8192),
                                getHandler()
                        );
                    }
                });
        return bootstrap;
    }

    /**
     * Creates the shared group lazily; disconnect sets it back to null, so the next connect or
     * schedule gets a new group.
     */
    public final EventLoopGroup getEventLoopGroup() {
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        return eventLoopGroup;
    }

    public static Channel setChannel(Channel channel) {
        Websocket.channel = channel;
        return channel;
    }

    /**
     * The connect is asynchronous; its result arrives in the listener on an event loop thread.
     */
    public final void openConnection() {
        ELog.d(TAG, "ws connect host=" + host + " port=" + port + " connectionTimeout=" + connectTimeout + "s" + " inactivityTimeout=" + inactivityTimeout + "s");
        try {
            createBootstrap().connect().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    boolean success = future.isSuccess();
                    if (success) {
                        Channel channel = future.channel();
                        // Stores the channel so sendTransportMessage can write to it; the
                        // WebSocket handshake itself starts in WebsocketHandler.channelActive.
                        setChannel(channel);
                        getHandler().handshakeFuture();
                    } else {
                        if (getObserver() != null) {
                            // A null cause is reported as an empty reason.
                            getObserver().onFailedToConnect(future.cause() != null ? future.cause().getMessage() : "");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Synchronous failures, for example from URI parsing or building the SSL context, also
            // reach the observer as a connect failure.
            ex.printStackTrace();
            if (observer != null) {
                observer.onFailedToConnect(ex.getMessage());
            }
        }
    }
    
    @Override
    public void init(String tcpHost, int tcpPort, int wssPort, int connectTimeout, int inactivityTimeout) {
        host = tcpHost;
        // With wssSupport true, tcpPort 80 and wssPort 443 give port 443 and scheme wss; with it
        // false they give port 80 and ws.
        port = wssSupport ? wssPort : tcpPort;
        scheme = wssSupport ? "wss" : "ws";
        Websocket.connectTimeout = connectTimeout;
        Websocket.inactivityTimeout = inactivityTimeout;
    }

    @Override
    public void disconnect() {
        // Channel close and group shutdown both complete asynchronously; nulling the fields makes
        // a later connect build a new channel and group.
        ELog.d(TAG, "ws disconnect");
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
    }

    @Override
    public void connect(long scheduleTimeoutMillis, TransportObserver observer) {
        // Stored before any open, so the handler built in createBootstrap, delayed opens included,
        // uses this observer.
        Websocket.observer = observer;
        if (scheduleTimeoutMillis == 0) {
            // A zero delay opens now and cancels any earlier scheduled open, interrupting it if it
            // is already running.
            if (reconnectFuture != null) {
                reconnectFuture.cancel(true);
            }
            openConnection();
        } else {
            // A delay of 5000 runs openConnection on an event loop thread five seconds later;
            // scheduling creates the group if there is none.
            reconnectFuture = getEventLoopGroup().schedule(new Runnable() {
                @Override
                public void run() {
                    Websocket.this.openConnection(); 
                }
            }, scheduleTimeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void sendTransportMessage(Object transportMessage) {
        // Only WebSocketFrame instances are accepted; anything else fails this cast with a
        // ClassCastException.
        WebSocketFrame webSocketFrame = (WebSocketFrame) transportMessage;
        ELog.d(TAG, "ws send message=" + Misc.getDebugString(webSocketFrame));
        if (channel != null) {
            // retain adds a reference because the write releases the frame once it is sent; the
            // extra reference keeps it valid for the listener, which hands it to the observer and
            // releases it after a successful send.
            channel.writeAndFlush(webSocketFrame.retain()).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    boolean success = future.isSuccess();
                    // Without an observer, neither outcome is reported.
                    if (getObserver() != null) {
                        if (success) {
                            getObserver().onMessageSent(transportMessage);
                            ((WebSocketFrame) transportMessage).release();
                        } else {
                            ELog.d(TAG, "ws failed to send message=" + Misc.getDebugString((WebSocketFrame)transportMessage));
                            getObserver().onFailedToSendMessage(transportMessage, future.cause() != null ? future.cause().getMessage() : "");
                        }
                    }
                }
            });
            // After a close frame is queued, the caller blocks until the shared channel has
            // closed; an interrupt only prints the stack trace and returns.
            if (transportMessage instanceof CloseWebSocketFrame) {
                try {
                    channel.closeFuture().sync();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
