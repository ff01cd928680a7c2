/*
 * Describes one trajectory data file (.tdf) through its fixed 117-byte header. The header holds
 * the offsets of the data area, the free space and the signature area, the block size, an
 * alignment flag, trajectory and segment counts, three 20-character file codings and a
 * longitude/latitude bounding box. The one-argument constructor decodes that header from an
 * existing file or sets defaults; the other constructors always set defaults for a file not yet on
 * disk. Setters change only the in-memory copy, and the header reaches disk only when
 * createTrajDataFile writes the whole file.
 */
package traj.database.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import traj.processing.DataConversion;

public class TrajDataFile {
	private final String path;  // 数据文件路径
	/**
	 * Byte position where trajectory data begins; for new files it is the first block boundary
	 * past the 117-byte header.
	 */
	private int trajDataOffset;  // 存储空间起始偏移量
	/**
	 * Byte position where free space begins; getFreeSize measures from here up to signatureOffset.
	 */
	private int freeOffset;  // 空闲空间起始偏移量
	/**
	 * Stays 0 until createTrajDataFile sets it to the file's total size, so the signature area
	 * starts at the end of the preallocated file.
	 */
	private int signatureOffset;  // 签名空间起始偏移量
	private int block;  // 磁盘块大小
	private boolean isAligned;  // 表示插入的数据是否按块对齐，该值也是指定文件内是否能够插入数据的依据
	private int trajNum;  // 数据文件中所包含的原轨迹数
	private int segNum;  // 数据文件中所存储轨迹段的数量
	private String preFileCoding;  // 该数据文件的前一个数据文件编码
	private String curFileCoding;  // 该数据文件的编码
	private String nextFileCoding;  // 该数据文件的后一个数据文件编码
	private double minLng;  // 轨迹文件的最小经度
	private double minLat;  // 轨迹文件的最小纬度
	private double maxLng;  // 轨迹文件的最大经度
	private double maxLat;  // 轨迹文件的最大纬度
	/**
	 * Taken from the on-disk length for an existing file, or set by createTrajDataFile; it is 0
	 * for an object whose file is not yet created.
	 */
	private int size;  // 文件所采用的空间大小，单位：字节
	
	
	/**
	 * 构造方法，传入数据文件的路径，如果文件已存在则构造已存在的文件对象，否则就创建一个新的文件对象。
	 * @param path 轨迹数据文件的路径，包括了文件名
	 */
	public TrajDataFile(String path) {
		this.path = path;
		File file = new File(path);
		if(file.exists()) {
			// Header layout decoded below: ints at 0, 4, 8 and 12, the alignment byte at 16, ints
			// at 17 and 21, codings at 25, 45 and 65 (20 bytes each), then doubles stored as raw
			// long bits at 85, 93, 101 and 109, ending at byte 117.
			try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
				byte[] b = new byte[117];
				dis.read(b);
				this.trajDataOffset = DataConversion.bytesToInt(b, 0);
				this.freeOffset = DataConversion.bytesToInt(b, 4);
				this.signatureOffset = DataConversion.bytesToInt(b, 8);
				this.block = DataConversion.bytesToInt(b, 12);
				// Only the value 1 means aligned; any other byte reads as false.
				this.isAligned = b[16] == 1;
				this.trajNum = DataConversion.bytesToInt(b, 17);
				this.segNum = DataConversion.bytesToInt(b, 21);
				this.preFileCoding = DataConversion.bytesToString(b, 25, 20);
				this.curFileCoding = DataConversion.bytesToString(b, 45, 20);
				this.nextFileCoding = DataConversion.bytesToString(b, 65, 20);
				this.minLng = Double.longBitsToDouble(DataConversion.bytesToLong(b, 85));
				this.minLat = Double.longBitsToDouble(DataConversion.bytesToLong(b, 93));
				this.maxLng = Double.longBitsToDouble(DataConversion.bytesToLong(b, 101));
				this.maxLat = Double.longBitsToDouble(DataConversion.bytesToLong(b, 109));
				this.size = (int)file.length();
			} catch (IOException e) {
				// On an I/O error the trace is printed and any field not yet assigned keeps its
				// Java default (0, null, false); no exception reaches the caller.
				e.printStackTrace();
			}
		}else {
			// Data and free space both start at 4096, the first 4096-byte block after the header.
			this.trajDataOffset = 4096;
			this.freeOffset = 4096;
			this.signatureOffset = 0;
			this.block = 4096;
			this.isAligned = true;
			this.trajNum = 0;
			this.segNum = 0;
			this.preFileCoding = "00000000000000000000";
			// The coding is the 20 characters right before ".tdf", so
			// ".../00000000000000000007.tdf" gives "00000000000000000007"; a path without ".tdf",
			// or with fewer than 20 characters before it, makes substring throw
			// StringIndexOutOfBoundsException.
			int index = path.lastIndexOf(".tdf");
			this.curFileCoding = path.substring(index-20, index);
			this.nextFileCoding = "00000000000000000000";
			// Bounds start inverted, with min at the largest double and max at its negation, so an
			// empty file's box has min above max.
			this.minLng = Double.MAX_VALUE;
			this.minLat = Double.MAX_VALUE;
			this.maxLng = -Double.MAX_VALUE;
			this.maxLat = -Double.MAX_VALUE;
			this.size = 0;
		}
	}
	
	/**
	 * 构造方法，传入数据文件的路径与磁盘块大小(block)，作用是新建一个数据文件，并将isAligned置为true。
	 * @param path 轨迹数据文件的路径，包括了文件名
	 * @param block 磁盘块大小
	 */
	public TrajDataFile(String path, int block) {
		this.path = path;
		// Rounds up to the first multiple of block greater than 117: block 4096 gives (0+1)*4096 =
		// 4096, block 64 gives (1+1)*64 = 128, and block 117 gives 234. A block of 0 throws
		// ArithmeticException.
		this.trajDataOffset = (117 / block + 1) * block;
		this.freeOffset = (117 / block + 1) * block;
		this.signatureOffset = 0;
		this.block = block;
		this.isAligned = true;
		this.trajNum = 0;
		this.segNum = 0;
		this.preFileCoding = "00000000000000000000";
		int index = path.lastIndexOf(".tdf");
		this.curFileCoding = path.substring(index-20, index);
		this.nextFileCoding = "00000000000000000000";
		this.minLng = Double.MAX_VALUE;
		this.minLat = Double.MAX_VALUE;
		this.maxLng = -Double.MAX_VALUE;
		this.maxLat = -Double.MAX_VALUE;
		this.size = 0;
	}
	
	/**
	 * 构造方法，传入数据文件的路径与是否块对齐，作用是新建一个数据文件。
	 * @param path 轨迹数据文件的路径，包括了文件名
	 * @param isAligned 是否保证块对齐
	 */
	public TrajDataFile(String path, boolean isAligned) {
		this.path = path;
		this.trajDataOffset = 4096;
		this.freeOffset = 4096;
		this.signatureOffset = 0;
		this.block = 4096;
		// The alignment flag comes from the caller, while block and both offsets stay fixed at
		// 4096.
		this.isAligned = isAligned;
		this.trajNum = 0;
		this.segNum = 0;
		this.preFileCoding = "00000000000000000000";
		int index = path.lastIndexOf(".tdf");
		this.curFileCoding = path.substring(index-20, index);
		this.nextFileCoding = "00000000000000000000";
		this.minLng = Double.MAX_VALUE;
		this.minLat = Double.MAX_VALUE;
		this.maxLng = -Double.MAX_VALUE;
		this.maxLat = -Double.MAX_VALUE;
		this.size = 0;
	}
	
	/**
	 * 构造方法，传入数据文件的路径与磁盘块大小(block)，作用是新建一个数据文件
	 * @param path 轨迹数据文件的路径，包括了文件名
	 * @param isAligned 是否保证块对齐
	 * @param block 磁盘块大小
	 */
	public TrajDataFile(String path, int block, boolean isAligned) {
		this.path = path;
		// Same rounding as the (path, block) constructor; this one differs only in taking the
		// alignment flag from the caller.
		this.trajDataOffset = (117 / block + 1) * block;
		this.freeOffset = (117 / block + 1) * block;
		this.signatureOffset = 0;
		this.block = block;
		this.isAligned = isAligned;
		this.trajNum = 0;
		this.segNum = 0;
		this.preFileCoding = "00000000000000000000";
		int index = path.lastIndexOf(".tdf");
		this.curFileCoding = path.substring(index-20, index);
		this.nextFileCoding = "00000000000000000000";
		this.minLng = Double.MAX_VALUE;
		this.minLat = Double.MAX_VALUE;
		this.maxLng = -Double.MAX_VALUE;
		this.maxLat = -Double.MAX_VALUE;
		this.size = 0;
	}
	
	public String getPath() {
		return path;
	}

	public int getTrajDataOffset() {
		return trajDataOffset;
	}

	public int getFreeOffset() {
		return freeOffset;
	}

	public int getSignatureOffset() {
		return signatureOffset;
	}

	public int getBlock() {
		return block;
	}

	public boolean isAligned() {
		return isAligned;
	}

	public int getTrajNum() {
		return trajNum;
	}

	public int getSegNum() {
		return segNum;
	}

	public String getPreFileCoding() {
		return preFileCoding;
	}

	public String getCurFileCoding() {
		return curFileCoding;
	}

	public String getNextFileCoding() {
		return nextFileCoding;
	}

	public double getMinLng() {
		return minLng;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLng() {
		return maxLng;
	}

	public double getMaxLat() {
		return maxLat;
	}
	
	public void setTrajDataOffset(int trajDataOffset) {
		this.trajDataOffset = trajDataOffset;
	}

	public void setFreeOffset(int freeOffset) {
		this.freeOffset = freeOffset;
	}

	public void setSignatureOffset(int signatureOffset) {
		this.signatureOffset = signatureOffset;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public void setAligned(boolean isAligned) {
		this.isAligned = isAligned;
	}

	public void setTrajNum(int trajNum) {
		this.trajNum = trajNum;
	}

	public void setSegNum(int segNum) {
		this.segNum = segNum;
	}

	public void setPreFileCoding(String preFileCoding) {
		this.preFileCoding = preFileCoding;
	}

	public void setCurFileCoding(String curFileCoding) {
		this.curFileCoding = curFileCoding;
	}

	public void setNextFileCoding(String nextFileCoding) {
		this.nextFileCoding = nextFileCoding;
	}

	public void setMinLng(double minLng) {
		this.minLng = minLng;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public int getSize() {
		return size;
	}
	
	/**
	 * 判断该对象路径对应的数据文件是否存在，路径例：/database/datafiles/00000000000000000001.tdf
	 * @return 如果文件存在，返回true；如果文件不存在，返回false
	 */
	public boolean exists() {
		// Checks the disk on each call and does not consult the header fields.
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * 根据path参数构造未创建的轨迹数据文件
	 * @param fileSize 所采用的存储空间，单位：16mb
	 */
	public void createTrajDataFile(int fileSize) {
		// fileSize counts 16 MiB units, so 1 gives 16,777,216 bytes; the product is int
		// arithmetic, so fileSize must stay below 128 to fit.
		int size = 16 * 1024 * 1024 * fileSize;
		// The signature area begins where the preallocated region ends, and size records the same
		// value.
		this.signatureOffset = size;
		this.size = this.signatureOffset;
		try {
			// With the 4-byte ints and 8-byte longs that the reading constructor's offsets imply,
			// this list holds 57 bytes: 25 for the ints and flag, then 32 for the bounds.
			ArrayList<Byte> bytelist = new ArrayList<>();
			bytelist.addAll(DataConversion.intToBytes(this.trajDataOffset));
			bytelist.addAll(DataConversion.intToBytes(this.freeOffset));
			bytelist.addAll(DataConversion.intToBytes(this.signatureOffset));
			bytelist.addAll(DataConversion.intToBytes(this.block));
			bytelist.add((byte)(this.isAligned ? 1 : 0));
			bytelist.addAll(DataConversion.intToBytes(this.trajNum));
			bytelist.addAll(DataConversion.intToBytes(this.segNum));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(minLng)));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(minLat)));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(maxLng)));
			bytelist.addAll(DataConversion.longToBytes(Double.doubleToLongBits(maxLat)));
			
			// 文件头布局：整型字段与对齐标志，随后为三个20字节的文件编码，最后为四个边界值
			byte[] bytes = new byte[signatureOffset];
			// size()-32 is 25, so bytes 0 to 24 receive the ints and the flag.
			for (int i=0; i<bytelist.size()-32; i++) {
				bytes[i] = bytelist.get(i);
			}
			// Each coding is copied as the first 20 bytes of its default-charset encoding, to
			// positions 25, 45 (57-12) and 65 (57+8); a coding shorter than 20 bytes throws
			// ArrayIndexOutOfBoundsException.
			byte[] b = preFileCoding.getBytes();
			for (int i=0; i<20; i++) {
				bytes[i+bytelist.size()-32] = b[i];
			}
			b = curFileCoding.getBytes();
			for (int i=0; i<20; i++) {
				bytes[i+bytelist.size()-12] = b[i];
			}
			b = nextFileCoding.getBytes();
			for (int i=0; i<20; i++) {
				bytes[i+bytelist.size()+8] = b[i];
			}
			// List indices 25 to 56 shift by 60, placing the four bounds at bytes 85 to 116, after
			// the codings.
			for (int i=bytelist.size()-32; i<bytelist.size(); i++) {
				bytes[i+60] = bytelist.get(i);
			}
			File file = new File(path);
			// Writes the whole signatureOffset-byte array, so the file is created at full size
			// with everything after the header zeroed; any existing file at this path is
			// overwritten.
			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))) {
				dos.write(bytes);
				dos.flush();
			}
		} catch (FileNotFoundException e) {
			// Errors are only printed; signatureOffset and size have already changed in memory
			// even if nothing was written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据文件的空闲空间大小
	 * @return 空闲空间大小
	 */
	public int getFreeSize() {
		// Bytes left between free space and the signature area, e.g. fileSize 1 and freeOffset
		// 4096 give 16,777,216 - 4,096 = 16,773,120; before createTrajDataFile runs on a new
		// object signatureOffset is 0, so the result is negative.
		return this.signatureOffset - this.freeOffset;
	}
}
