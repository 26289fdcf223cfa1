/*
 * Holds the string constants used as key names, so all code using this class spells each key the
 * same way.
 */
package io.mitaren.common;

/**
 * All members are static final strings, so callers read them through the class name.
 */
public class KeyName {
    /**
     * Key名称
     */
    public static final String ID = "ID";
    public static final String To = "To";
    public static final String From = "From";
    public static final String Target = "Target";
    public static final String PassId = "PassId";
    public static final String Route = "Route";
    public static final String UniqueID = "UniqueID";
    public static final String ReceiveType = "ReceiveType";
    public static final String Method = "Method";
    public static final String Service = "Service";
    public static final String Payload = "Payload";
    public static final String Content = "Content";
    public static final String Body = "Body";
    /**
     * Unlike every other key here, this value is lowercase, so exact-case lookups must use "data".
     */
    public static final String Data = "data";
    public static final String Type = "Type";
    /**
     * Callers refer to this key as ReqestPassID, while the key string itself is RequestPassID.
     */
    public static final String ReqestPassID = "RequestPassID";
    public static final String RequestExtLinkPassID = "RequestExtLinkPassID";
    public static final String EncryptionType = "EncryptionType";
    public static final String Version = "Version";
    public static final String Signature = "Signature";
}
