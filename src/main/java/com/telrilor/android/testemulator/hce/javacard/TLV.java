package com.telrilor.android.testemulator.hce.javacard;

/**
 * The class TLV helps building and manipulating TLVs. The tag of a TLV is immutable, but
 * the value and length is mutable and uses strings to represent each piece.
 * */

public class TLV {

    /**
     * 0x7F is 127, the largest length written as one byte; longer values get the 0x81 prefix.
     */
    private static final int oneByteBoundary = 0x7F;
    private final String tag;
    private String lengthHex;
    private String value;
    private int lengthBytes;
    
    public TLV(String tag) {
    	this.tag = tag;
    }

    public TLV(String tag, String value) {
    	this.tag = tag;
		this.value = value;
        updateHexLength();
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TLV tlv = (TLV) o;

		if (!tag.equals(tlv.tag)) {
			return false;
		}
        // Length is compared as stored, so a TLV whose length was set by hand may differ from one
        // computed from the same value.
        if (lengthHex != null ? !lengthHex.equals(tlv.lengthHex) : tlv.lengthHex != null) {
			return false;
		}
        if (value != null) {
			if (!value.equals(tlv.value)) {
				return false;
			}
		} else {
			return tlv.value == null;
		}

		return true;
	}

    public String getLength() {
        return lengthHex;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    @Override
	public int hashCode() {
		int result = tag.hashCode();
		result = 31 * result + (lengthHex != null ? lengthHex.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
	
	public boolean isComplete() {
		return lengthHex != null && value != null;
	}

    /**
     * Sets the length without checking it against the value; a later setValue overwrites it.
     */
    public void setLength(String lengthHex) {
        this.lengthHex = lengthHex;
    }

    public void setValue(String value) {
        this.value = value;
        updateHexLength();
    }

    /**
     * Returns a hex representation of this TLV in its original order.
     * @return Hex representation of this TLV.
     */
    public String tlvHex() {
		StringBuilder temp = new StringBuilder();
		temp.append(this.tag);
        if (this.lengthHex != null) {
            temp.append(this.lengthHex);
        }
        if (this.value != null) {
			temp.append(this.value);
		}
		return temp.toString();
	}

    @Override
	public String toString() {
		return "TLV{" +
				"tag='" + tag + '\'' +
				", length='" + lengthHex + '\'' +
				", value='" + value + '\'' +
				'}';
	}

    /**
     * This is just for convenience of maintaining the length.
     */
    public void updateHexLength() {

        // The value is hex text at two characters per byte, so "A0B1C2" gives 3. It must not be
        // null, or this throws.
        lengthBytes = value.length() / 2;

        // Update hex length of the TLV
        if (lengthBytes > oneByteBoundary) {
            // For example 200 bytes gives "81C8". This assumes the length stays under 256; beyond
            // that a two-byte length needs another prefix.
            lengthHex = "81" +  TLVSupport.ensureAtLeast2CharLength
                    (Integer.toHexString(lengthBytes)).toUpperCase();
        }
        else {
            lengthHex = TLVSupport.ensureAtLeast2CharLength
                    (Integer.toHexString(lengthBytes)).toUpperCase();
        }
    }
}
