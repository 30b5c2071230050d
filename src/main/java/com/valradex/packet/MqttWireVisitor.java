/*
 * Double dispatch for packets: each subclass's accept calls visit(this), so the overload matching
 * its own type is chosen at compile time. isDone is a separate query that takes no argument.
 */
package com.valradex.packet;

public interface MqttWireVisitor
{
    void visit(final MqttPublish p0);

    void visit(final MqttSubAck p0);

    void visit(final MqttUnsubAck p0);

    void visit(final MqttConnAck p0);

    void visit(final MqttPubAck p0);

    void visit(final MqttUnsubscribe p0);

    void visit(final MqttPingReq p0);

    void visit(final MqttPingResp p0);

    void visit(final MqttPubRel p0);

    void visit(final MqttPubRec p0);

    void visit(final MqttPubComp p0);

    void visit(final MqttSubscribe p0);

    boolean isDone();
}
