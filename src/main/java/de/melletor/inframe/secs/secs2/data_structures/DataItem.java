/*
 * Abstract base for one SECS-II item: a header (format code plus length bytes) and a body, both
 * held as ByteBase, together with the numeric format and a body count. The byte-array constructors
 * take header and body as given and decode the format from the header. The (noBodyBytes, format)
 * constructor leaves header and body unset, so they must be filled through createBody and
 * createHeader before getItemRawData or dataLengthRawBytes is used. getItemRawData joins header
 * and body back into wire order.
 */
package de.melletor.inframe.secs.secs2.data_structures;

import de.melletor.inframe.secs.utils.ByteBase;

import java.util.List;

public abstract class DataItem implements E5DataType {

	protected static final String linesep = System.getProperty("line.separator");

	private ByteBase _header;

	private ByteBase _body;

	/**
	 * Six-bit format code, taken from the upper bits of the first header byte.
	 */
	protected int format;

	/**
	 * Either the value passed in or the body array length; for lists, DataItemFactory passes the
	 * element count read from the header instead.
	 */
	private int noBodyBytes;

	/**
	 * Returns 0 unless a subclass overrides it.
	 */
	public double doubleValue() {
		return 0;
	}

	public DataItem(int noBodyBytes, int format) {
		super();
		this.format = format;
		this.noBodyBytes = noBodyBytes;
	}

	public DataItem(byte[] bytesHeader, byte[] bytesBody) {
		_header = new ByteBase(bytesHeader);
		_body = new ByteBase(bytesBody);
		noBodyBytes = bytesBody.length;
		this.format = getFormat(bytesHeader);
	}

	public DataItem(byte[] bytesHeader, byte[] bytesBody, int noBodyBytes) {
		_header = new ByteBase(bytesHeader);
		_body = new ByteBase(bytesBody);
		this.noBodyBytes = noBodyBytes;
		this.format = getFormat(bytesHeader);
	}

	/**
	 * Shares the other item's header and body ByteBase objects rather than copying their bytes.
	 */
	public DataItem(DataItem item) {
		super();

		_header = item.getItemHeader();
		_body = item.getItemBody();
		this.format = item.getItemFormat();
		this.noBodyBytes = item.getNoBodyBytes();
	}

	protected void createBody(byte[] bytesBody) {
		if (bytesBody != null) {
			this._body = new ByteBase(bytesBody);
		}
	}

	/**
	 * Must run after format and noBodyBytes are set, since the header HeaderCreator builds encodes
	 * both.
	 */
	protected void createHeader() {
		this._header = createHeader(this.noBodyBytes);
	}

	private ByteBase createHeader(int noBodyBytes) {

		return HeaderCreator.createHeader(noBodyBytes, format);

	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if ((o != null) && (o instanceof DataItem)) {
			// Two lists compare element by element, in order, through List.equals; a list never
			// equals a non-list.
			if (this instanceof E5List && o instanceof E5List) {
				List<DataItem> items1 = ((E5List) this).getDataItems();
				List<DataItem> items2 = ((E5List) o).getDataItems();

				return items1.equals(items2);
			} else if (this instanceof E5List && !(o instanceof E5List) || !(this instanceof E5List) && o instanceof E5List) {
				return false;
			} else {
				return (this.equals(o));
			}
		}
		return false;
	}

	public ByteBase getItemHeader() {

		return this._header;

	}

	public ByteBase getItemBody() {

		return this._body;

	}

	public int getItemFormat() {
		return format;
	}

	public E5ItemFormat getE5ItemFormat() {
		return E5ItemFormat.find(format);
	}

	/**
	 * Allocates header plus body length and places the body after the header. For example, a
	 * 2-byte header and a 3-byte body give a 5-byte array with the body at offset 2. A null body
	 * yields only the header bytes, but the header must be set.
	 */
	public byte[] getItemRawData() {
		int headerLength = this.getHeader().getBytes().length;
		int bodyLength = 0;
		if (this.getBody() != null) {
			bodyLength = this.getBody().getBytes().length;
		}
		byte[] _bytes = new byte[headerLength + bodyLength];

		if (this.getBody() != null) {
			System.arraycopy(this.getBody().getBytes(), 0, _bytes, headerLength, bodyLength);
		}
		System.arraycopy(this.getHeader().getBytes(), 0, _bytes, 0, headerLength);
		return _bytes;
	}

	/**
	 * A constant keeps hashCode consistent with any equals override, at the cost of every item
	 * sharing one hash bucket.
	 */
	public int hashCode() {
		return 1;
	}

	public String toSMLString() {
		return this.toString();
	}

	public int getNoBodyBytes() {
		return noBodyBytes;
	}

	/**
	 * Requires both header and body to be set.
	 */
	protected int dataLengthRawBytes() {
		return _header.getBytes().length + _body.getBytes().length;
	}

	/**
	 * Shifting right by 2 drops the two length bits. Java sign-extends a negative byte, so adding
	 * 64 restores the unsigned code: first byte 0xA1 is -95, -95>>2 is -24, and -24+64 gives 40,
	 * the same as 0xA1>>>2. A null header keeps the current format.
	 */
	private int getFormat(byte[] header) {
		if (null != header) {
			if (0 <= (header[0] >> 2)) {
				return (char) (header[0] >> 2);
			} else {
				return (header[0] >> 2) + 64;
			}
		} else {
			return this.format;
		}
	}

	/**
	 * The low two bits of the first header byte give the number of length bytes, from 0 to 3.
	 */
	protected int getNumLengthBytes() {
		return ((this._header.getBytes()[0]) & 3);
	}

	public void setNoBodyBytes(int noBodyBytes) {
		this.noBodyBytes = noBodyBytes;
	}

	public ByteBase getBody() {
		return _body;
	}

	public void setBody(ByteBase body_) {
		_body = body_;
	}

	public ByteBase getHeader() {
		return _header;
	}

	public void setHeader(ByteBase header_) {
		_header = header_;
	}

}
