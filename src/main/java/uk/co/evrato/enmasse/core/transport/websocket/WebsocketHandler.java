/*
 * Last handler in the WebSocket pipeline: it sends the client handshake when the channel becomes
 * active, finishes it on the first inbound HTTP response, and then hands every frame to the
 * observer. handlerAdded has to create the handshake promise before any other callback, because
 * channelRead0 and exceptionCaught complete it. Netty lifecycle events become observer calls:
 * inactive becomes disconnected, unregistered becomes a reconnect request, and an all-idle timeout
 * closes the channel and reports it.
 */
package uk.co.evrato.enmasse.core.transport.websocket;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import uk.co.evrato.enmasse.core.transport.Transport;
import uk.co.evrato.enmasse.core.transport.TransportObserver;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;

public class WebsocketHandler extends SimpleChannelInboundHandler<Object> {

    public final WebSocketClientHandshaker handshaker;
    /**
     * Created in handlerAdded; it succeeds once the upgrade reply is accepted and fails on the
     * first exception before that.
     */
    public ChannelPromise handshakePromise;
    public TransportObserver observer;

    public WebsocketHandler(final WebSocketClientHandshaker handshaker, TransportObserver observer) {
        this.handshaker = handshaker;
        this.observer = observer;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Sends the upgrade request; the reply arrives in channelRead0.
        handshaker.handshake(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        if (observer != null) {
            observer.onDisconnected();
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        final Channel channel = ctx.channel();
        // Until the handshake is complete, the message has to be the aggregated upgrade reply;
        // finishHandshake throws on a bad reply, which reaches exceptionCaught and fails the
        // promise.
        if (!handshaker.isHandshakeComplete()) {
            handshaker.finishHandshake(channel, (FullHttpResponse) msg);
            handshakePromise.setSuccess();
            if (observer != null) {
                observer.onConnected();
            }
            return;
        }

        // A plain HTTP response after the upgrade is an error; the exception goes to
        // exceptionCaught, which closes the channel.
        if (msg instanceof FullHttpResponse) {
            final FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException("ws unexpected response=" + response);
        }

        WebSocketFrame webSocketFrame = (WebSocketFrame) msg;
        ELog.d(Transport.TAG, "ws onMessageReceived message=" + Misc.getDebugString(webSocketFrame));
        // Every frame, ping and close included, goes to the observer first;
        // SimpleChannelInboundHandler releases it after this method returns, so an observer that
        // keeps it must retain it.
        if (observer != null) {
            observer.onMessageReceived(webSocketFrame);
        }

        if (webSocketFrame instanceof PingWebSocketFrame) {
            // Answers a ping with an empty pong rather than echoing its payload.
            final PongWebSocketFrame pong = new PongWebSocketFrame();
            channel.writeAndFlush(pong);
        } else if (webSocketFrame instanceof CloseWebSocketFrame) {
            channel.close();
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        if (observer != null) {
            // Runs once the channel is deregistered after closing, and asks the observer to plan a
            // reconnect.
            observer.onScheduleReconnect();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ELog.d(Transport.TAG, "ws exception=" + (cause != null ? cause.getMessage() : ""));
        cause.printStackTrace();
        // Only the first failure before completion is recorded in the promise; the channel is
        // closed in every case.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        }
        ctx.close();
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        handshakePromise = ctx.newPromise();
    }

    public ChannelFuture handshakeFuture() {
        return handshakePromise;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        ELog.d(Transport.TAG, "ws userEventTriggered");
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Only ALL_IDLE can occur here, since the pipeline sets the reader and writer timeouts
            // to 0.
            if (e.state() == IdleState.ALL_IDLE) {
                ctx.close();
                if (observer != null) {
                    observer.onIdleTimeout();
                }
            }
        }
    }

}
