/*
 * Netty inbound handler whose exception hook passes straight to the superclass default and whose
 * message hook takes no action on anything it receives.
 */
package uk.co.evrato.enmasse.core.transport.proxy;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class HttpProxyHandler extends SimpleChannelInboundHandler {
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
        super.exceptionCaught(ctx, e);
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {

    }
}
