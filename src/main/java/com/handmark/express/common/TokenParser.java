/*
 * Splits a byte buffer into text tokens separated by a configurable delimiter, "~" by default, and
 * turns them into strings, numbers, booleans, key/value pairs, CSV lists, raw image bytes or
 * Base64-decoded bytes. All reads share one cursor, readPos, over data. read() is the core step:
 * it sets token to the bytes before the next delimiter, moves readPos past that delimiter, and
 * sets eof once the cursor reaches the end. The typed getters call read() and then parse token, so
 * calls must follow the order of fields in the stream. The image readers compare the bytes at
 * readPos with the PNGID and JPGID prefixes before copying raw bytes.
 */
package com.handmark.express.common;

import com.handmark.mpp.debug.Diagnostics;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class TokenParser {
    protected static final String NODE_START = "NodeStart";
    public static final int KEY = 0;
    public static final int VALUE = 1;
    /**
     * Buffer being parsed. resetParser sets it to null, so it must be assigned again before any
     * further read.
     */
    public byte[] data;
    /**
     * Index of the next unread byte in data. read and the image readers move it forward, and peek
     * puts it back.
     */
    public int readPos;
    /**
     * Text of the most recently read token; it is "" for an empty token or when decoding fails.
     */
    public String token;
    /**
     * Set by read once readPos reaches data.length; a later read then throws EOFException.
     */
    public boolean eof;
    public boolean error;
    public String strLastError;
    /**
     * Image bytes last copied by readImage(); isImage sets it to null when neither prefix matches.
     */
    public byte[] binaryData;
    /**
     * Stored as ints, some negative, so they equal the sign-extended values of Java bytes when
     * compared with data elements.
     */
    public static final int[] PNGID = { -119, 80, 78, 71, 13, 10, 26, 10 };
    public static final int[] JPGID = { -1, -40 };
    /**
     * Separates key and value inside one token, e.g. "name:=Bob" gives key "name" and value "Bob".
     */
    protected static final String TOKEN_PAIR_DELIM = ":=";
    protected static final String TOKEN_DELIM = "!@~";
    /**
     * Token separator bytes. The default uses the platform charset, while SetDelimiter encodes
     * with the encoding field.
     */
    protected byte[] delimiter = "~".getBytes();
    public String encoding;
    private static final String ISO88591 = "ISO8859_1";
    private static final String TAG = "hmark:TokenParser";

    /**
     * Base64 alphabet; index 64 holds the '=' padding character that encode writes.
     */
    static char[] base64_map = new String(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=")
            .toCharArray();
    /**
     * Reverse lookup from an ASCII code to its 6-bit value, where -1 marks a character outside the
     * alphabet.
     */
    static byte[] base64_map2 = new byte[128];
    static {
        for (int i = 0; i < base64_map2.length; i++) {
            base64_map2[i] = -1;
        }
        // Only the first 64 characters are mapped, so '=' keeps -1 and decode must strip padding
        // before lookup.
        for (int i = 0; i < 64; i++) {
            base64_map2[base64_map[i]] = (byte) i;
        }
    }

    /**
     * resetParser runs before data is assigned because it clears data to null.
     */
    public TokenParser(byte[] parseData, String encoding) {
        strLastError = "";

        this.encoding = encoding;
        resetParser();
        data = parseData;
    }

    public TokenParser(byte[] parseData) {
        this(parseData, ISO88591);
    }

    public void resetParser() {
        data = null;
        binaryData = null;

        strLastError = "";
        token = "";
        eof = false;
        readPos = 0;
        error = false;
    }

    /**
     * If the encoding is unsupported, the previous delimiter stays in force and strLastError
     * records the failure.
     */
    public void SetDelimiter(String strDelimiter)
            throws IllegalArgumentException {
        if (strDelimiter == null || strDelimiter.length() == 0) {
            throw new IllegalArgumentException(
                    "Delimiter must be at least one character.");
        }

        try {
            delimiter = strDelimiter.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            strLastError = "Unable to process request (Unsupported Encoding)";
            e.printStackTrace();
        }
    }

    /**
     * Decodes with the platform default charset, not with the encoding field.
     */
    public String getDelimiter() {
        return new String(delimiter);
    }

    // ---------------------------------------------------------
    // Public Parsing Methods
    // ---------------------------------------------------------
    public int splitCountToken() throws EOFException {
        read();
        return (splitCount());
    }

    /**
     * Returns the number after the last '-' in the current token, e.g. "items-12" gives 12. It
     * returns 0 when there is no '-' or the suffix is not numeric, e.g. "a-b".
     */
    public int splitCount() {
        int nPos = token.lastIndexOf('-');
        int nSplit = 0;
        if (nPos >= 0) {
            try {
                nSplit = Integer.parseInt(token.substring(nPos + 1));
            } catch (NumberFormatException e) {
            }
        }

        return nSplit;
    }

    public void skipTokens(int tokens) throws EOFException {
        while (tokens-- > 0) {
            read();
        }
    }

    public String NextToken() throws EOFException {
        read();
        return token;
    }

    /**
     * Returns null only when read throws EOFException. "k:=v" gives ["k","v"], and a token without
     * ":=" gives [token, ""]. The value starts two characters after pos, the length of ":=".
     */
    public String[] getNextToken() {
        String[] pair = null;
        try {
            read();
            if (token != null) {
                int pos = token.indexOf(TOKEN_PAIR_DELIM);
                pair = new String[2];
                if (pos != -1) {
                    pair[KEY] = token.substring(0, pos);
                    pair[VALUE] = token.substring(pos + 2);
                } else {
                    pair[KEY] = token;
                    pair[VALUE] = "";
                }
            }
        } catch (EOFException e) {
        }

        return pair;
    }

    /**
     * EOFException signals both the end of data and a key that does not match keyName.
     */
    public String getNextKey(String keyName) throws EOFException {
        String[] pair = getNextToken();
        if (pair == null) {
            throw new EOFException("Unexpected EOF parsing content");
        }
        if (!pair[KEY].equals(keyName)) {
            throw new EOFException("Expecting: " + keyName
                    + ", but encountered: " + pair[KEY]);
        } else {
            return pair[VALUE];
        }
    }

    public int getNextKeyInt(String keyName) throws EOFException {
        String[] pair = getNextToken();
        if (pair == null) {
            throw new EOFException("Unexpected EOF parsing content");
        }
        // The value is parsed before the key is checked, so a non-numeric value throws
        // NumberFormatException even when the key is also wrong.
        int val = Integer.parseInt(pair[VALUE]);
        if (!pair[KEY].equals(keyName)) {
            throw new EOFException("Expecting: " + keyName
                    + ", but encountered: " + pair[KEY]);
        } else {
            return val;
        }
    }

    /**
     * Accepts "Y" or "N" in either case. Any other value, or a different key, throws EOFException.
     */
    public boolean getNextKeyBool(String keyName) throws EOFException {
        String[] pair = getNextToken();
        if (pair == null) {
            throw new EOFException("Unexpected EOF parsing content");
        }
        String val = pair[VALUE].toUpperCase();
        if (!pair[KEY].equals(keyName) || !val.equals("Y")) {
            if (!pair[KEY].equals(keyName) || !val.equals("N")) {
                throw new EOFException("Expecting: " + keyName
                        + ", but encountered: " + pair[KEY]);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * keyName is not compared; the bytes come from getNextPairImageValue with the given length.
     */
    public byte[] getNextKeyImage(String keyName, int length)
            throws EOFException {
        return getNextPairImageValue(length);
    }

    /**
     * Gives "" at the end of data instead of null.
     */
    public String getNextPairValue() {
        String[] pair = getNextToken();
        return pair != null ? pair[VALUE] : "";
    }

    /**
     * Gives 0 for a non-integer value, which includes the end of data because "" fails to parse.
     */
    public int getNextPairIntValue() {
        String strVal = getNextPairValue();

        int value = 0;
        try {
            value = Integer.parseInt(strVal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Scans forward from readPos for the ":=" byte pair, ignoring token delimiters, then reads len
     * image bytes just after it. The local delimiter hides the field of the same name. Example:
     * data "img:=..." with readPos 0 stops at 3, and readPos becomes 5.
     */
    public byte[] getNextPairImageValue(int len) throws EOFException {
        byte[] delimiter = TOKEN_PAIR_DELIM.getBytes();
        while (readPos + 1 < data.length
                && (data[readPos] != delimiter[0]
                || data[readPos + 1] != delimiter[1])) {
            readPos++;
        }
        // The loop stops either on a match or when fewer than two bytes remain; only the second
        // case reaches this throw.
        if (readPos + 1 >= data.length) {
            throw new EOFException("Unexpected EOF parsing content");
        }
        readPos = readPos + delimiter.length;
        return readImage(len);
    }

    /**
     * Gives 0 for null or non-numeric input.
     */
    public int getCount(String strToken) {
        int nCount = 0;
        if (strToken != null) {
            try {
                nCount = Integer.parseInt(strToken);
            } catch (NumberFormatException e) {
            }
        }
        return nCount;
    }

    /**
     * A positive expectedLength fills a fixed-size array: extra fields are ignored and missing
     * ones stay null. With -1, every field is returned, including empty ones. Any other value, or
     * -1 with null or empty input, returns null. Example "a,,b": with -1 it gives ["a","","b"],
     * and with 2 it gives ["a",""].
     */
    public String[] getCSVList(String strCSV, int expectedLength) {
        String strRtnVal[] = null;

        if (expectedLength > 0) {
            strRtnVal = new String[expectedLength];
            int nStart = 0;
            int nEnd = 0;
            int nIndx = 0;
            int nMax = strCSV.length();
            // With a trailing comma, nStart reaches nMax and the loop ends. "a," with length 3
            // gives ["a", null, null].
            while (nIndx < expectedLength && nStart < nMax) {
                nEnd = strCSV.indexOf(',', nStart);
                nEnd = (nEnd == -1) ? nMax : nEnd;
                strRtnVal[nIndx] = strCSV.substring(nStart, nEnd);
                nStart = nEnd + 1;
                nIndx++;
            }
        } else if (expectedLength == -1) {
            if (strCSV != null && strCSV.length() != 0) {
                Vector<String> strTemp = new Vector<String>();
                int nStart = 0;
                int nIndx = strCSV.indexOf(',', nStart);
                while (nIndx != -1) {
                    strTemp.addElement(strCSV.substring(nStart, nIndx));
                    nStart = nIndx + 1;
                    nIndx = strCSV.indexOf(',', nStart);
                }
                // The text after the last comma is always added, so "a," gives ["a",""].
                strTemp.addElement(strCSV.substring(nStart));
                strRtnVal = new String[strTemp.size()];
                strTemp.copyInto(strRtnVal);
            }
        }

        return strRtnVal;
    }

    // ---------------------------------------------------------
    // Public Reading Methods
    // ---------------------------------------------------------
    public String peek() throws EOFException {
        // Restoring readPos and clearing eof lets the next read return this same token again,
        // while token keeps the peeked text.
        int bufferPosition = readPos;
        read();
        readPos = bufferPosition;
        eof = false;
        return token;
    }

    public String readString() throws EOFException {
        read();
        return token;
    }

    /**
     * Surrounding whitespace is trimmed, and token keeps the trimmed form. Non-numeric input
     * yields 0.
     */
    public int readInt() throws EOFException {
        int i = 0;

        read();
        try {
            token = token.trim();
            i = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return i;
    }

    public boolean readBoolean() throws EOFException {
        read();
        // True when the first character is one of Y, y, 1, T or t. An empty token makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        return "Yy1Tt".indexOf(token.charAt(0)) >= 0;
    }

    /**
     * Parse errors propagate to the caller, unlike readInt.
     */
    public Integer readInteger() throws NumberFormatException, EOFException {
        read();
        return Integer.valueOf(token);
    }

    public long readLong() throws NumberFormatException, EOFException {
        read();
        return Long.parseLong(token);
    }

    /**
     * Compares PNGID with the bytes starting at pos. An IndexOutOfBoundsException near the end of
     * the buffer is caught and turned into false.
     */
    private boolean validatePNG(byte[] in, int pos) {
        boolean rval = false;

        if (in[readPos] == PNGID[0]) {

            try {
                for (int i = 0; i < PNGID.length; i++) {
                    if (PNGID[i] != in[pos + i]) {
                        return rval;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                return rval;
            }

            rval = true;
        }

        return rval;
    }

    /**
     * Same check as validatePNG, against the shorter JPGID prefix.
     */
    private boolean validateJPG(byte[] in, int pos) {
        boolean rval = false;

        if (in[readPos] == JPGID[0]) {

            try {
                for (int i = 0; i < JPGID.length; i++) {
                    if (JPGID[i] != in[pos + i]) {
                        return rval;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                return rval;
            }

            rval = true;
        }

        return rval;
    }

    /**
     * Copies the bytes from readPos up to the next delimiter, or the end of data, into binaryData.
     * It then calls read() to move past them, which also leaves those bytes decoded as text in
     * token. With no image prefix, it returns binaryData as isImage left it.
     */
    public byte[] readImage() throws EOFException {
        if (isImage()) {
            int nextpos = indexOf(readPos);
            if (nextpos < 0) {
                nextpos = data.length;
            }
            binaryData = new byte[nextpos - readPos];
            System.arraycopy(data, readPos, binaryData, 0, binaryData.length);
            read();
        }

        return binaryData;
    }

    /**
     * Copies exactly length bytes. readPos then also skips delimiter.length bytes that follow the
     * image. Example: readPos 10, length 100 and delimiter "~" leave readPos at 111. Without an
     * image prefix, it consumes one token and returns null.
     */
    public byte[] readImage(int length) throws EOFException {
        byte[] val = null;

        if (isImage()) {
            int imageLen = length;
            // A negative length, or one larger than the bytes remaining, is rejected before the
            // copy.
            if (imageLen < 0 || imageLen > data.length - readPos) {
                throw new EOFException("Unexpected EOF parsing content");
            }
            val = new byte[imageLen];

            System.arraycopy(data, readPos, val, 0, imageLen);

            readPos = readPos + delimiter.length + imageLen;
        } else {
            read();
        }

        return val;
    }

    /**
     * Always false at eof; otherwise the PNG prefix is tried first, then the JPG prefix.
     */
    public boolean isImage() {
        boolean isPNG = false;

        if (!eof) {
            if ((readPos + PNGID.length < data.length)
                    || (readPos + JPGID.length < data.length)) {
                isPNG = validatePNG(data, readPos);
                if (isPNG == false) {
                    isPNG = validateJPG(data, readPos);
                }

                if (isPNG == false) {
                    binaryData = null;
                }
            }
        }

        return isPNG;
    }

    /**
     * Always returns true. The end of data shows up through eof and the EOFException on the next
     * call.
     */
    public boolean read() throws EOFException {
        int nextpos;

        token = "";

        if (eof) {
            throw new EOFException("Unexpected EOF parsing content");
        }

        nextpos = indexOf(readPos);
        // With no delimiter left, the rest of data becomes the last token.
        if (nextpos < 0) {
            nextpos = data.length;
        }

        // Two adjacent delimiters leave token as "".
        if (nextpos > readPos) {
            try {
                token = new String(data, readPos, nextpos - readPos, encoding);
            } catch (UnsupportedEncodingException e) {
                Diagnostics.e(TAG, e.getMessage());
            }
        }

        // Example: with data "ab~cd" and readPos 0, nextpos is 2, token is "ab" and readPos
        // becomes 3. The next call yields "cd", readPos 6 and eof.
        readPos = nextpos + delimiter.length;

        // A trailing delimiter also ends the data: "ab~" sets eof right after "ab".
        if (readPos >= data.length) {
            eof = true;
        }

        return true;
    }

    /**
     * Searches from readPos, examining start positions below index 20, or below data.length if
     * that is smaller. Returns -1 when the text is not found.
     */
    public int indexOf(String text) {
        int nPos = data.length;

        if (nPos > 20)
            nPos = 20;

        try {
            nPos = indexOf(readPos, nPos, text.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return nPos;

    }

    /**
     * Returns the first index at or after position where the whole delimiter matches. A partial
     * match cut off by the end of data leaves j short of delimiter.length, so it is not counted.
     */
    protected int indexOf(int position) {
        for (int i = position; i < data.length; i++) {
            if (data[i] == delimiter[0]) {
                if (delimiter.length > 1) {
                    int j = 1;
                    int k = i + 1;

                    while ((k < data.length) && (j < delimiter.length)) {

                        byte b = data[k++];
                        byte c = delimiter[j];
                        if (b != c) {
                            break;
                        }
                        j++;
                    }

                    if (j == delimiter.length) {
                        return i;
                    }

                } else {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * end limits only where a match may start; the match itself may extend past end, up to
     * data.length.
     */
    protected int indexOf(int start, int end, byte[] text) {

        for (int i = start; (i < data.length) && (i < end); i++) {
            if (data[i] == text[0]) {

                if (text.length > 1) {
                    int j = 1;
                    int k = i + 1; // Increment for Check

                    while ((k < data.length) && (j < text.length)) {
                        // Exit if there is no match and move on
                        if (data[k++] != text[j])
                            break;
                        j++;
                    }

                    if (j == text.length) {
                        return i;
                    }

                } else {
                    return i;
                }
            }
        }

        return -1;
    }

    public void SkipToStart() throws EOFException {
        // Uses "start" as the default key.
        SkipToStart("start");
    }

    /**
     * Reads tokens until one contains key as a substring. It returns quietly if eof comes first,
     * and reads nothing when readPos is at an image prefix.
     */
    public void SkipToStart(String key) throws EOFException {
        int keyloc;

        eof = false;

        if (!isImage()) {
            do {
                if (eof)
                    return;
                read();
                keyloc = token.indexOf(key);
            } while (keyloc < 0);
            token.indexOf(key);
        }
    }

    /**
     * Splits on a delimiter of any length. Empty fields between delimiters are kept, but a
     * trailing empty field is dropped, e.g. "a,,b," with "," gives ["a","","b"].
     */
    public static Vector<String> parseString(String source, String delim) {
        Vector<String> rValue = new Vector<String>();
        int nStart = 0;
        int nPos = -1;
        while ((nPos = source.indexOf(delim, nStart)) != -1) {
            String sTmp = new String(source.substring(nStart, nPos));
            rValue.addElement(sTmp);
            nStart = nPos + delim.length();
        }

        if (source.length() > nStart) {
            rValue.addElement(new String(source.substring(nStart)));
        }

        rValue.trimToSize();
        return rValue;
    }

    protected byte[] decode(char[] in) {
        int iLen = in.length;
        if ((iLen % 4) != 0) // Length is not a multiple of 4
        {
            throw new IllegalArgumentException(
                    "Base64 Decode Error. Invalid Length.");
        }
        // Stripping the '=' padding makes oLen the exact byte count. Example: "TWE=" gives iLen 3
        // and oLen 2.
        while ((iLen > 0) && (in[iLen - 1] == '=')) {
            iLen--;
        }
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // A missing third or fourth character becomes 'A' (value 0), which adds no bits, and
            // the op < oLen checks stop extra bytes from being written.
            int i2 = ip < iLen ? in[ip++] : 'A';
            int i3 = ip < iLen ? in[ip++] : 'A';
            // Checked before the lookup because base64_map2 has only 128 entries.
            if ((i0 > 127) || (i1 > 127) || (i2 > 127) || (i3 > 127)) {
                throw new IllegalArgumentException(
                        "Base64 Decode: Illegal character.");
            }
            int b0 = base64_map2[i0];
            int b1 = base64_map2[i1];
            int b2 = base64_map2[i2];
            int b3 = base64_map2[i3];
            if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0)) {
                throw new IllegalArgumentException(
                        "Base64 Decode: Illegal character.");
            }
            // Repacks four 6-bit values into three 8-bit bytes.
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            if (op < oLen) {
                out[op++] = (byte) o1;
            }
            if (op < oLen) {
                out[op++] = (byte) o2;
            }
        }
        return out;
    }

    /**
     * Example: 2 input bytes give oDataLen 3 and oLen 4, so one '=' is written; 1 byte gives
     * oDataLen 2 and two '=' characters.
     */
    protected char[] encode(byte[] in) {
        int iLen = in.length;
        int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
        int oLen = ((iLen + 2) / 3) * 4; // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            // Masking with 0xff turns a signed byte into 0..255 before shifting.
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = base64_map[o0];
            out[op++] = base64_map[o1];
            out[op] = op < oDataLen ? base64_map[o2] : '=';
            op++;
            out[op] = op < oDataLen ? base64_map[o3] : '=';
            op++;
        }
        return out;
    }

    /**
     * Collects bytes up to '|', not the configured delimiter, skips delimiter.length bytes past
     * it, and Base64-decodes the text. length only presizes the buffer. A negative byte casts to a
     * char above 127, so decode rejects it.
     */
    public byte[] readBinaryChar(int length) throws OutOfMemoryError {
        StringBuffer sb = new StringBuffer(length);
        while (readPos < data.length && data[readPos] != '|') {
            sb.append((char) data[readPos++]);
        }
        readPos = readPos + delimiter.length;
        return decode(sb.toString().toCharArray());
    }
}
