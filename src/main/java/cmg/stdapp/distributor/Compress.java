package cmg.stdapp.distributor;

import com.ericsson.cm.common.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLSocket;

public class Compress { 

  public static final int BUFFER_SIZE = 1024; 

    /**
   * Compress in ZIP format
   * @param String : filename
   * @return file compressed
   */
  public static File zipFile(String file) throws IOException, FileNotFoundException {
    File zfilew = new File(file);

    File tmpFile = new File(file + "_tmp");
    FileInputStream in = new FileInputStream(file);
    try {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmpFile));
      try {
        out.setComment("Zip file created by " + Version.getInstance().getModuleName());
        out.putNextEntry(new ZipEntry(zfilew.getName()));

        byte[] buffer2 = new byte[256];

        for (;;) {
          int bytesRead = in.read(buffer2);

          if (bytesRead == -1) {
            break;
          }

          out.write(buffer2, 0, bytesRead);
        }

        out.closeEntry();
      } finally {
        out.close();
      }
    } catch (IOException e) {
      tmpFile.delete();
      throw e;
    } finally {
      in.close();
    }

    File newFile = new File(file + ".zip");
    if (!tmpFile.renameTo(newFile)) {
      throw new IOException("Could not rename " + tmpFile + " to " + newFile);
    }
    zfilew.delete();
    return(newFile);
  }

  /**
   * Compress in GZIP format
   * @param String : filename
   * @return file compressed
   */
  public static File gzipFile(String file) throws IOException, FileNotFoundException {
    File gzfile = new File(file);

    File tmpFile = new File(file + "_tmp");
    FileInputStream in = new FileInputStream(file);
    try {
      GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(tmpFile));
      try {
        byte[] buffer2 = new byte[256];

        for (;;) {
          int bytesRead = in.read(buffer2);

          if (bytesRead == -1) {
            break;
          }

          out.write(buffer2, 0, bytesRead);
        }

        out.finish();
      } finally {
        out.close();
      }
    } catch (IOException e) {
      tmpFile.delete();
      throw e;
    } finally {
      in.close();
    }

    File newFile = new File(file + ".gz");
    if (!tmpFile.renameTo(newFile)) {
      throw new IOException("Could not rename " + tmpFile + " to " + newFile);
    }
    gzfile.delete();

    return(newFile);
  }

  /**
   * Uncompress a file in ZIP format
   * @param String : filename
   * @param boolean : destroy the compressed version of the file ?
   */
  public static void unzipFile(String file, boolean erase)
      throws IOException, FileNotFoundException {
    ZipEntry e;
    byte[] buffer = new byte[BUFFER_SIZE];

    File zfilew = new File(file);
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zfilew)));
    try {
      e = zis.getNextEntry();

      if (e == null)
        throw new IOException("No zip entry found in " + file);

        // since there should be only one entry there is no
        // need to loop here....

      // only the last path element of the entry name is kept, so the
      // entry can't be written outside the archive's directory
      String entryName = new File(e.getName()).getName();

      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(file).getAbsoluteFile().getParent() + 
              File.separator + entryName));
      try {
        int nb;
        while ((nb = zis.read(buffer)) > 0) {
          bos.write(buffer, 0, nb);
        }
      } finally {
        bos.close();
      }
    } finally {
      zis.close();
    }

    if (erase)
      zfilew.delete();

  }

  /**
   * Uncompress a file in GZIP format
   * @param String : filename
   * @param boolean : destroy the compressed version of the file ?
   */
  public static void ungzipFile(String file, boolean erase)
      throws IOException, FileNotFoundException {
    byte[] buffer = new byte[BUFFER_SIZE];
    File gzfilew = new File(file);

    GZIPInputStream giz = new GZIPInputStream(new BufferedInputStream(
                                                  new FileInputStream(gzfilew)));
    try {
      // strip the ".gz" extension from the file name
      String fileName = gzfilew.getName().substring(0, gzfilew.getName().length() -3);

      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(file).getAbsoluteFile().getParent() + File.separator + fileName));
      try {
        int nb;
        while ((nb = giz.read(buffer)) > 0) {
          bos.write(buffer, 0, nb);
        }
      } finally {
        bos.close();
      }
    } finally {
      giz.close();
    }

    if (erase)
      gzfilew.delete();
  }

  /**
   * Compression on a DataOutputStream
   * @param DataOutputStream
   * @param int : compression level
   * @param int : strategy
   * @param boolean : noHeader ? true if using DEFLATE stream
   * @return compressed stream
   */
  public static DataOutputStream compressStream(DataOutputStream out, int level, int strategy, boolean wrap) throws
      IOException {
    Deflater def = new Deflater(level, wrap);
    def.setStrategy(strategy);

    DeflaterOutputStream des = new DeflaterOutputStream(out, def);

    DataOutputStream dos = new DataOutputStream(des);

    dos.flush();

    return (dos);
  }

  /**
   * Compression on an ObjectOutputStream (Vector only)
   * @param ObjectOutputStream
   * @param v : the Vector to serialise and compress
   */
  public static void writeObject(ObjectOutputStream out, Vector<Object> v) throws
      IOException {
    DeflaterOutputStream dos = new DeflaterOutputStream(out);
    ObjectOutputStream oos = new ObjectOutputStream(dos);

    oos.writeObject(v);
    oos.flush();
    dos.finish();

  }

  /**
   * Compression on a DataOutputStream
   * @param DataOutputStream
   * @return compressed stream
   */
  public static DataOutputStream compressStream(DataOutputStream out) throws
      IOException {
    return compressStream(out, Deflater.BEST_SPEED, Deflater.DEFAULT_STRATEGY, true);
  }

  /**
   * Compression on a Socket
   * @param socket
   * @return compressed socket
   */
  public static DataOutputStream compressSocket(Socket s) throws IOException {
    DataOutputStream dos = new DataOutputStream(s.getOutputStream());

    return compressStream(dos);
  }

  /**
   * Compression on a Secure Socket
   * @param ssocket
   * @return compressed secure socket
   */
  public static DataOutputStream compressSecureSocket(SSLSocket ss) throws
      IOException {
    DataOutputStream dos = new DataOutputStream(ss.getOutputStream());

    return compressStream(dos);
  }

  /**
   * Un Compression on a DataInputStream
   * @param DataInputStream
   * @param boolean : noHeader ? true if using DEFLATE stream
   * @return uncompressed stream
   */
  public static DataInputStream unCompressStream(DataInputStream in, boolean wrap) throws
      IOException {
    Inflater inf = new Inflater(wrap);

    InflaterInputStream infs = new InflaterInputStream(in, inf);

    DataInputStream dis = new DataInputStream(infs);

    return (dis);
  }

  /**
   * Un Compression on an ObjectInputStream; only the classes of java.base and of this program are read
   * @param ObjectInputStream
   * @return v : the Vector object readen
   */
  public static Vector<Object> readObject(ObjectInputStream in) throws IOException {
    Vector<Object> v = null;
    ObjectInputStream ois = new ObjectInputStream(new InflaterInputStream(in));
    ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;cmg.**;com.ericsson.**;!*"));

    try {
      v = (Vector) ois.readObject();
    }
    catch (Exception e) {
      throw new IOException("Could not read object stream");
    }

    return v;
  }

  /**
   * Un Compression on a DataInputStream
   * @param DataInputStream
   * @return uncompressed stream
   */
  public static DataInputStream unCompressStream(DataInputStream in) throws
      IOException {
    return unCompressStream(in, true);
  }

  /**
   * Un Compression on a Socket
   * @param socket
   * @return uncompressed socket stream
   */
  public static DataInputStream unCompressSocket(Socket s) throws IOException {
    DataInputStream dis = new DataInputStream(s.getInputStream());

    return unCompressStream(dis);
  }

  /**
   * Un Compression on a Secure Socket
   * @param ssocket
   * @return uncompressed secure socket stream
   */
  public static DataInputStream unCompressSecureSocket(SSLSocket ss) throws
      IOException {
    DataInputStream dis = new DataInputStream(ss.getInputStream());

    return unCompressStream(dis);
  }

  /**
   * Compression on bytes
   * @param byte[] bytes
   * @param int compression level
   * @param int strategy
   * @param boolean wrap (true == noHeader)
   * @return compressed byte[]
   */
  public static byte[] compressBytes(byte[] bytes, int level, int strategy,
                                     boolean wrap) {
    Deflater def = new Deflater(level, wrap);
    def.setStrategy(strategy);
    def.setInput(bytes);
    def.finish();

    ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
    byte[] b = new byte[BUFFER_SIZE];
    while (!def.finished()) {
      int i = def.deflate(b);
      bos.write(b, 0, i);
    }

    byte[] temp = bos.toByteArray();

    return temp;
  }

  /**
   * Compression on bytes with a Deflater
   * @param deflater
   * @param byte[] bytes
   * @return compressed byte[]
   */
  public static byte[] compressBytes(Deflater def, byte[] bytes) {
    def.setInput(bytes);

    ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
    byte[] b = new byte[BUFFER_SIZE];
    int i;
    while ((i = def.deflate(b, 0, b.length, Deflater.SYNC_FLUSH)) > 0 || !def.needsInput()) {
      bos.write(b, 0, i);
    }

    byte[] temp = bos.toByteArray();

    return temp;
  }

  /**
   * UnCompression on bytes
   * @param byte[] bytes
   * @param boolean wrap (true == noHeader)
   * @return uncompressed byte[]
   */
  public static byte[] unCompressBytes(byte[] bytes, boolean wrap) throws
      DataFormatException {
    Inflater inf = new Inflater(wrap);
    inf.setInput(bytes);
    if (inf.needsDictionary()) {
    }

    byte[] b = new byte[21474836];
    int i = inf.inflate(b);

    byte[] temp = new byte[i];
    System.arraycopy(b, 0, temp, 0, i);

    return temp;
  }

  /**
   * Un Compression on bytes with an Inflater
   * @param inflater
   * @param byte[] bytes
   * @return uncompressed byte[]
   */
  public static byte[] unCompressBytes(Inflater inf, byte[] bytes) throws
      DataFormatException {
    inf.setInput(bytes);

    ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
    byte[] b = new byte[8192];
    int i;
    while ((i = inf.inflate(b)) > 0) {
      bos.write(b, 0, i);
    }

    byte[] temp = bos.toByteArray();

    return temp;
  }

  /**
   * serialize an object into a bytes[]
   * @param Object
   * @return byte[]
   */
  public static byte[] serializeObject(Object o) {
    try {
      ByteArrayOutputStream bar = new ByteArrayOutputStream(8192);
      ObjectOutputStream obj = new ObjectOutputStream(bar);
      obj.writeObject(o);

      byte[] serial = bar.toByteArray();
      bar.close();
      return serial;
    }
    catch (IOException ioe) {
      return null;
    }
  }

  /**
   * unserialize an object from a bytes[]
   * @param byte[]
   * @return Object
   */
  public static Object unSerializeObject(byte[] bytes) {
    if (bytes != null) {
      try {

        ByteArrayInputStream bar = new ByteArrayInputStream(bytes);
        ObjectInputStream obj = new ObjectInputStream(bar);

        return obj.readObject();
      } catch (ClassNotFoundException cnfe) {
        return null;
      }
      catch (IOException ioe) {
        return null;
      }
    }
    return null;
  }

  /**
   * zip an object into a byte[] Object *must* implements Serializable
   * @param Object
   * @return byte[] of a zipped serialized object
   */
  public static byte[] zipObject(Object obj) {
    byte[] serial = serializeObject(obj);
    if (serial == null) {
      return null;
    }
    try {
      ByteArrayOutputStream bar = new ByteArrayOutputStream(serial.length +
          1024);
      GZIPOutputStream zip = new GZIPOutputStream(bar);
      zip.write(serial);
      zip.finish();

      byte[] zipedBytes = bar.toByteArray();
      bar.close();
      return zipedBytes;
    }
    catch (IOException ioe) {
      return null;
    }
  }

  /**
   * unzip un object from a byte[] Object *must* implements Serializable
   * @param byte[]
   * @return Object
   */
  public static Object unZipObject(byte[] bytes) {
    if (bytes != null) {
      try {
        ByteArrayInputStream bar = new ByteArrayInputStream(bytes);
        GZIPInputStream zip = new GZIPInputStream(bar);
        ObjectInputStream obj = new ObjectInputStream(zip);
        Object o = obj.readObject();
        obj.close();

        return o;
      }
      catch (ClassNotFoundException cnfe) {
        return null;
      }
      catch (IOException ioe) {
        return null;
      }
    }
    return null;
  }

}
