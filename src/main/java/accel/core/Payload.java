package accel.core;

/**
 * Abstract piece of serialized data owned by a PayloadSource, which exposes its bytes, format and
 * checksum.
 */
public abstract class Payload {
    public final PayloadSource owner;

    public Payload(PayloadSource owner) {
        this.owner = owner;
    }

    public abstract byte[] getPayload();

    public abstract Serializer.Format getFormat();

    public abstract byte[] getChecksum();
}
