/*
 * A RandomAccessFile that reads and writes through one in-memory window of at least 64 KiB,
 * starting on a 64 KiB boundary. seek moves the window when the position falls outside it: it
 * flushes dirty bytes first, then refills from disk. Reads and writes then work on the array, and
 * only flushBuffer writes bytes back. fileOffset tracks the underlying file position so that a
 * redundant super.seek can be skipped. close flushes before it closes the underlying file.
 */
package pushscreen.guomob.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {
  private boolean written;
  private byte[] buffer;
  private boolean dirty;
  /**
   * The logical position returned by getFilePointer; it can run ahead of what has reached the
   * disk.
   */
  private long pointer;
  /**
   * bufferStart is the file position of buffer[0], bufferEnd is one past the last valid byte, and
   * bufferLimit is one past the last slot the window can hold.
   */
  private long bufferStart;
  private long bufferEnd;
  private long bufferLimit;
  /**
   * Where the underlying file's own position is taken to be, so super.seek is only called when it
   * differs.
   */
  private  long fileOffset;
  private  boolean endOfFile;
  private String path;

  public BufferedRandomAccessFile(String path, String mode)
      throws FileNotFoundException {
    // Size 0 still gets a 65536-byte array, because initBuffer raises any smaller size to that
    // minimum.
    this(path, mode, 0);
  }

  public BufferedRandomAccessFile(String path, String mode, int bufferSize)
      throws FileNotFoundException {
    super(path, mode);
    this.path = path;
    this.initBuffer(bufferSize);
  }

  /**
   * Copies as many bytes as fit between pointer and bufferEnd and returns that count, so callers
   * must loop. At the end of the valid bytes it either grows bufferEnd to the window limit, when
   * the file end lies in this window, or seeks to load the window that holds pointer.
   */
  private int writeToBuffer(byte buffer[], int offset, int length)
      throws IOException {
    if (this.pointer >= this.bufferEnd) {
      if (this.endOfFile && this.bufferEnd < this.bufferLimit) {
        this.bufferEnd = this.bufferLimit;
      } else {
        this.seek(this.pointer);
        if (this.pointer == this.bufferEnd)
          this.bufferEnd = this.bufferLimit;
      }
    }
    // Example: with pointer 65530 in the window 0..65536 and length 10, 6 bytes are copied; the
    // next call seeks to the window that starts at 65536.
    length = Math.min(length, (int)(this.bufferEnd - this.pointer));
    int bufferOffset = (int)(this.pointer - this.bufferStart);
    System.arraycopy(buffer, offset, this.buffer, bufferOffset, length);
    this.pointer += length;
    return length;
  }

  private void initBuffer(int bufferSize) {
    this.dirty = false;
    this.bufferEnd = 0;
    this.pointer = 0;
    this.bufferStart = 0;
    if (bufferSize > 64 * 1024) this.buffer = new byte[bufferSize];
    else this.buffer = new byte[64 * 1024];
    this.bufferLimit = 64 * 1024;
    this.endOfFile = false;
    this.fileOffset = 0;
  }

  /**
   * Writes buffer[0 .. pointer-bufferStart) back at bufferStart, seeking first only when the file
   * position differs, and records pointer as the new file position.
   */
  private void flushBuffer() throws IOException {
    if (this.dirty) {
      if (this.fileOffset != this.bufferStart) {
        super.seek(this.bufferStart);
      }
      int len = (int)(this.pointer - this.bufferStart);
      super.write(this.buffer, 0, len);
      this.fileOffset = this.pointer;
      this.dirty = false;
    }
  }

  /**
   * Reads until the array is full or the file reports end and returns the count read; fileOffset
   * advances by that count.
   */
  private int fillBuffer() throws IOException {
    int cnt = 0;
    int rem = this.buffer.length;
    while (rem > 0) {
      int temp = super.read(this.buffer, cnt, rem);
      if (temp < 0) {
        break;
      }
      cnt += temp;
      rem -= temp;
    }
    if (cnt < 0) {
      this.endOfFile = cnt < this.buffer.length;
      if (this.endOfFile) {
        Arrays.fill(this.buffer, cnt, this.buffer.length, (byte)0xff);
      }
    }

    this.fileOffset += cnt;
    return cnt;
  }

  public void flush() throws IOException {
    this.flushBuffer();
  }

  @Override
  public void close() throws IOException {
    this.flush();
    this.buffer = null;
    super.close();
  }

  @Override
  public long getFilePointer() {
    return this.pointer;
  }

  @Override
  public long length() throws IOException {
    // Bytes written past the current end of the file but still buffered count toward the length,
    // hence the larger of the two.
    return Math.max(this.pointer, super.length());
  }

  @Override
  public int read() throws IOException {
    int result = -1;
    // At the end of the valid bytes, -1 is returned if the file end was reached, or if reloading
    // the window at pointer yields no byte there.
    if (this.pointer >= this.bufferEnd) {
      if (this.endOfFile) return result;
      this.seek(this.pointer);
      if (this.pointer == this.bufferEnd) return result;
    }
    byte temp = this.buffer[(int)(this.pointer - this.bufferStart)];
    this.pointer++;
    // Masking gives 0..255, so a stored 0xFF byte is not mistaken for the -1 end marker.
    result = temp & 0xff;
    return result;
  }

  @Override
  public int read(byte b[]) throws IOException {
    return this.read(b, 0, b.length);
  }

  @Override
  public int read(byte b[], int off, int len) throws IOException {
    int result = -1;
    if (this.pointer >= this.bufferEnd) {
      if (this.endOfFile) return result;
      this.seek(this.pointer);
      if (this.pointer == this.bufferEnd) return result;
    }
    // Never reads past the current window, so a caller may get fewer than len bytes and must loop.
    result = Math.min(len, (int)(this.bufferEnd - this.pointer));
    int offset = (int)(this.pointer - this.bufferStart);
    System.arraycopy(this.buffer, offset, b, off, result);
    this.pointer += result;
    return result;
  }

  @Override
  public void seek(long pos) throws IOException {
    // A position outside the valid bytes flushes, realigns the window to the 64 KiB boundary below
    // pos and refills it; for example, pos 70000 gives bufferStart 65536.
    if (pos >= this.bufferEnd || pos < this.bufferStart) {
      this.flushBuffer();
      this.bufferStart = pos & ~0xffff;
      this.bufferLimit = this.bufferStart + this.buffer.length;
      if (this.fileOffset != this.bufferStart) {
        super.seek(this.bufferStart);
        this.fileOffset = this.bufferStart;
      }
      int temp = this.fillBuffer();
      this.bufferEnd = this.bufferStart + temp;
    } else {
      // Moving backwards within the window flushes first, because flushBuffer writes only up to
      // pointer and would otherwise drop dirty bytes past the new position.
      if (pos < this.pointer) this.flushBuffer();
    }
    this.pointer = pos;
  }

  @Override
  public void write(int b) throws IOException {
    // Past the valid bytes, the window grows by one byte if the file end lies inside it. Otherwise
    // the window at pointer is loaded and, if nothing exists there, grows by one.
    if (this.pointer >= this.bufferEnd) {
      if (this.endOfFile && this.bufferEnd < this.bufferLimit) {
        this.bufferEnd += 1;
      } else {
        this.seek(this.pointer);
        if (this.pointer == this.bufferEnd) this.bufferEnd += 1;
      }
    }
    this.buffer[(int)(this.pointer - this.bufferStart)] = (byte)b;
    this.pointer++;
    this.dirty = true;
    this.written = true;
  }

  @Override
  public void write(byte b[]) throws IOException {
    this.write(b, 0, b.length);
  }

  @Override
  public void write(byte b[], int off, int len) throws IOException {
      int cnt = 0;
      // This loops because each writeToBuffer call stores bytes only up to the window boundary.
      while (len > 0) {
        cnt = this.writeToBuffer(b, off, len);
        off += cnt;
        len -= cnt;
        this.dirty = true;
        this.written = true;
      }
  }
}
