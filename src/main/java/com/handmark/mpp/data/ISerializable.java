package com.handmark.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serialize data to binary stream.
 * 
 */
public interface ISerializable {
    /**
     * Serialize data to the stream.
     * @param writer Output data stream.
     * @return True if operation is completed.
     * @throws IOException Write failed.
     */
    public boolean Serialize(DataOutputStream writer) throws IOException;
    /**
     * Deserialize data from stream.
     * @param reader Input data stream.
     * @param version Version of the stored data.
     * @return  True if operation is completed.
     * @throws IOException Read failed.
     */
    public boolean Deserialize(DataInputStream reader, int version) throws IOException;
}
