/*
 * Compresses and decompresses data in four forms: whole files, streams, an object vector over an
 * existing object stream, and byte arrays or serialized objects in memory. Each writer has a
 * matching reader that must use the same format. compressStream and unCompressStream default to
 * raw deflate (nowrap true). writeObject and readObject use zlib-wrapped deflate. zipObject and
 * unZipObject use gzip. The class keeps no state: each call creates its own streams, Deflater or
 * Inflater, or uses the ones the caller passes in.
 */
package cmg.stdapp.cdrdistributor;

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

/**
 * Every member is static, so callers never need an instance.
 */
public class Compress
{
/**
 * This is a common Utility class.
 * It is used by many other different classes to make compressed communication.
 * 
 *  zipFile / gzipFile compress a file in place.
 *  unzipFile / ungzipFile extract a compressed file next to it.
 *  compressStream is a per connection Deflater.
 *  compressSocket is a per connection Deflater implementation for sockets.
 *  compressSecureSocket is a per connection Deflater implementation for SSLsockets.
 *  unCompressStream is a per connection Inflater.
 *  unCompressSocket is a per connection Inflater implementation for sockets.
 *  unCompressSecureSocket is a per connection Inflater implementation for SSLsockets.
 *  writeObject and readObject compress information over an existing object stream; readObject
 *  reads only the classes of java.base and of this program.
 */
    public static final int BUFFER_SIZE = 1024; // 1kb
    /**
     * Replaces the named file with a zip archive holding one entry under the file's bare name. The
     * data goes to name_tmp first and is renamed over the original only after the archive is
     * complete, so a failure leaves the original untouched.
     */
    public static void zipFile(String zipname) throws IOException, FileNotFoundException
    {
        File zfilew = new File(zipname);
        File tmpFile = new File(zipname+"_tmp");
        // Create the file input stream
        FileInputStream in = new FileInputStream(zipname);

        // Create the zip output stream
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmpFile));

        // The streams are closed inside the try so the rename can run on a finished archive; the
        // finally closes them again, which is harmless for these streams.
        try {
            // Set a comment on the zip file
            out.setComment("Zip file created by " + Version.getInstance().getModuleName());

            // Specify the name of the file as it will appear in the zip file
            out.putNextEntry(new ZipEntry(zfilew.getName()));

            // Transfer bytes from the file to the compressed output stream
            byte[] buffer = new byte[256];
            // Copies in 256-byte chunks until read returns -1 at end of file; an empty file still
            // gives a valid archive with one empty entry.
            for (;;) {
                final int bytesRead = in.read(buffer);
                if (bytesRead == -1) break;
                out.write(buffer, 0, bytesRead);
            }

            // Close the current entry in the zip output stream.
            out.closeEntry();

            // Close the zip output stream and the file input stream
            out.close();
            in.close();
            if (!tmpFile.renameTo(zfilew)) {
                throw new IOException("Could not rename " + tmpFile + " to " + zfilew);
            }
            
        } catch (IOException e) {
            // The partial temp file is removed and the exception rethrown, so the caller still
            // sees the failure and no stray name_tmp is left.
            e.printStackTrace();
            tmpFile.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
    }
    /**
     * Works like zipFile but writes gzip, which has no entry name or comment, so the archive holds
     * only the compressed bytes.
     */
    public static void gzipFile(String zipname) throws IOException, FileNotFoundException
    {

        File gzfile = new File(zipname);
        File tmpFile = new File(zipname+"_tmp");
        // Create the file input stream
        FileInputStream in = new FileInputStream(zipname);

        // Create the zip output stream
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(tmpFile));

        try {
            // Transfer bytes from the file to the compressed output stream
            byte[] buffer = new byte[256];
            for (;;) {
                final int bytesRead = in.read(buffer);
                if (bytesRead == -1) break;
                out.write(buffer, 0, bytesRead);
            }
            // finish writes the gzip trailer (CRC and length) before close.
            out.finish();
            // Close the zip output stream and the file input stream
            out.close();
            in.close();
            if (!tmpFile.renameTo(gzfile)) {
                throw new IOException("Could not rename " + tmpFile + " to " + gzfile);
            }
        } catch (IOException e) {
            System.err.println( e );
            tmpFile.delete();
            throw e;
        } finally {
            in.close();
            out.close();
        }
    }
    
    /**
     * Extracts only the first entry of the archive into the archive's own directory. The archive
     * is deleted on request only after extraction succeeds, because any exception leaves the
     * method before the delete.
     */
    public static void unzipFile(String zipFilename, boolean erasefile) throws IOException, FileNotFoundException {
        
        byte[] buffer = new byte[BUFFER_SIZE];
        File zfilew = new File(zipFilename);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zfilew)));
        try {
            ZipEntry e = zis.getNextEntry();
            // An empty archive is reported as an error, not treated as nothing to extract.
            if(e==null) {
                throw new IOException("No zip entry found in "+zipFilename);
            }
            // The absolute path is taken so that a bare relative name such as data.zip still has a
            // parent directory to resolve against.
            File dir = zfilew.getAbsoluteFile().getParentFile();
            File outFile = new File(dir, e.getName());
            // Rejects entry names that leave the directory once made canonical. For example, ../x
            // resolves to the parent directory and fails the prefix test. Appending the separator
            // also stops a sibling directory named like dir plus a suffix from passing.
            if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid zip entry "+e.getName()+" in "+zipFilename);
            }
            BufferedOutputStream bos =
                new BufferedOutputStream( new FileOutputStream(outFile));
            try {
                int nb;
                while ((nb = zis.read(buffer))>0) {
                    bos.write(buffer,0,nb);
                }
            } finally {
                bos.close();
            }
        } finally {
            zis.close();
        }
        if(erasefile) {
            zfilew.delete();
        }
    }
    /**
     * Writes the decompressed data beside the archive under its name minus the last three
     * characters: data.cdr.gz becomes data.cdr. A name shorter than three characters makes
     * substring throw.
     */
    public static void ungzipFile(String zipFilename, boolean erasefile) throws IOException, FileNotFoundException {
        
        byte[] buffer = new byte[BUFFER_SIZE];
        File gzfilew = new File(zipFilename);
        GZIPInputStream giz =
            new GZIPInputStream(
                new BufferedInputStream(new FileInputStream(gzfilew)));
        // The output file name is formed by substracting 3 chars from the zip file name.
        String fileName = gzfilew.getName().substring(0, gzfilew.getName().length() - 3);
        BufferedOutputStream bos = 
            new BufferedOutputStream( new FileOutputStream(new File(new File(zipFilename).getParent(), fileName)));
        int nb;
        // read returns -1 at end of stream, which ends the loop.
        while ((nb = giz.read(buffer))>0) {
            bos.write(buffer,0,nb);
        }
        giz.close();
        bos.close();
        if(erasefile) {
            gzfilew.delete();
        }
    }

    /**
     * Builds a writer whose bytes are deflated into out with the given level, strategy and header
     * mode. The reader must use the same nowrap value, or inflation fails.
     */
    public static DataOutputStream compressStream (DataOutputStream out, int level, int strat, boolean nowrap) throws IOException {
        Deflater def = new Deflater(level, nowrap);
        def.setStrategy(strat);
        DeflaterOutputStream des = new DeflaterOutputStream(out,def);
        DataOutputStream dos = new DataOutputStream(des);
        dos.flush();
        return dos;
    }
    /**
     * Writes a fresh object stream header and the vector through a zlib deflater layered on out.
     * finish writes the deflate trailer without closing out, so the caller can keep using its
     * stream. readObject reads this back.
     */
    public static void writeObject(ObjectOutputStream out, Vector<Object> v) throws IOException {
        DeflaterOutputStream  dos = new DeflaterOutputStream(out);
        ObjectOutputStream oos = new ObjectOutputStream(dos);
        oos.writeObject(v);
        oos.flush();
        dos.finish();
    }
    /**
     * Defaults favour speed and use raw deflate without the zlib header; they pair with
     * unCompressStream(DataInputStream).
     */
    public static DataOutputStream compressStream (DataOutputStream out) throws IOException {
        return compressStream(out, Deflater.BEST_SPEED, Deflater.DEFAULT_STRATEGY, true );
    }
    public static DataOutputStream compressSocket(Socket s) throws IOException {
        DataOutputStream dos = new DataOutputStream(s.getOutputStream());
        return compressStream(dos);
    }
    public static DataOutputStream compressSecureSocket(SSLSocket ss) throws IOException {
        DataOutputStream dos = new DataOutputStream(ss.getOutputStream());
        return compressStream(dos);
    }
    /**
     * The nowrap flag must match the one the sender's Deflater used.
     */
    public static DataInputStream unCompressStream (DataInputStream in, boolean nowrap) throws IOException {
        Inflater inf = new Inflater(nowrap);
        InflaterInputStream infs = new InflaterInputStream(in,inf);
        DataInputStream dis = new DataInputStream(infs);
        return dis;
    }
    /**
     * Reads one vector written by writeObject from the same underlying stream.
     */
    public static Vector<Object> readObject(ObjectInputStream in) throws IOException {
        Vector<java.lang.Object> v = null;
        ObjectInputStream ois =null;
        ois = new ObjectInputStream(new InflaterInputStream(in));
        // The filter admits any class of the java.base module and of the two program package
        // trees, including subpackages; !* rejects every other class during deserialization.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;cmg.**;com.ericsson.**;!*"));
        try {
            v = (Vector<Object>)ois.readObject();
        } catch (Exception e) {
            throw new IOException("Could not read object stream");
        } 
        
        
        return v;
     }

    public static DataInputStream unCompressStream (DataInputStream in) throws IOException {
        return unCompressStream(in, true);
    }
    public static DataInputStream unCompressSocket (Socket s) throws IOException {
        DataInputStream dis = new DataInputStream(s.getInputStream());
        return unCompressStream(dis);
    }
    public static DataInputStream unCompressSecureSocket (SSLSocket ss) throws IOException {
        DataInputStream dis = new DataInputStream(ss.getInputStream());
        return unCompressStream(dis);
    }
    /**
     * Compresses a whole array in one pass. finish is called before the loop, so deflate keeps
     * producing output until the stream end is written. Empty input still gives a short valid
     * stream. The output buffer starts at the input length, a size that well-compressible data
     * does not exceed.
     */
    public static byte[] compressBytes(byte[] bytes, int level, int strat, boolean nowrap) {
        Deflater def = new Deflater(level, nowrap);
        def.setStrategy(strat);
        def.setInput(bytes);
        def.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        byte[] b = new byte[BUFFER_SIZE];
        
        while (!def.finished()) {
            int i = def.deflate(b);
            bos.write(b, 0, i);
        }
        return bos.toByteArray();
        
    }
    /**
     * Compresses with a caller-owned Deflater that keeps its dictionary across calls, so
     * successive messages can reference earlier ones. SYNC_FLUSH ends each result on a byte
     * boundary the receiver can fully inflate without the stream being finished.
     */
    public static byte[] compressBytes( Deflater def, byte[] bytes) {
        
        def.setInput(bytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[BUFFER_SIZE];
        
        int i;
        // Continues while output keeps coming or the deflater still holds input. It stops once all
        // input is consumed and a flush produces nothing more.
        while ((i = def.deflate(b, 0, b.length, Deflater.SYNC_FLUSH)) > 0 || !def.needsInput()) {
            bos.write(b, 0, i);
        }
        return bos.toByteArray();
    }
    /**
     * Inflates in a single call into a large scratch buffer, then copies out just the number of
     * bytes inflate reported.
     */
    public static byte[] unCompressBytes(byte[] bytes, boolean nowrap) throws DataFormatException 
    {
        Inflater inf = new Inflater(nowrap);
        inf.setInput(bytes);
        if(inf.needsDictionary()){
            
        }
        byte[] b = new byte[21474836];
        
        int i = inf.inflate(b);
        byte[] temp = new byte[i];
        System.arraycopy(b, 0, temp, 0, i);
        return temp;
        
    }
    /**
     * Counterpart of compressBytes(Deflater, byte[]): the same Inflater must be reused for each
     * message, in order, to keep the shared dictionary. The loop ends when inflate returns 0,
     * which happens once the input is used up, the stream ends, or a dictionary is needed.
     */
    public static byte[] unCompressBytes( Inflater inf, byte[] bytes) throws DataFormatException 
    {
        inf.setInput(bytes);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int i;
        while ((i = inf.inflate(b)) > 0) {
            bos.write(b, 0, i);
        }
        return bos.toByteArray();
        
    }
    /**
     * Serializes with standard Java serialization. Any IOException, including
     * NotSerializableException for an unserializable object, gives null instead of an exception.
     */
    public static byte[] serializeObject(Object o) {
        ByteArrayOutputStream bar = null;
        ObjectOutputStream obj = null;
        byte[] serial = null;
        try {
            bar = new ByteArrayOutputStream(1024*8);
            obj = new ObjectOutputStream(bar);
            obj.writeObject(o);
            serial = bar.toByteArray();
            bar.close();
        }catch(IOException ioe)
        {
            // serialization failed, null is returned
        }
        return serial;
    }
    /**
     * Reverses serializeObject. A null array, a stream that does not parse, or a class that cannot
     * be found all give null.
     */
    public static Object unSerializeObject(byte[] bytes) {
        if(null != bytes)
        try {
            ByteArrayInputStream bar = new ByteArrayInputStream(bytes);
            ObjectInputStream obj = new ObjectInputStream(bar);
            return obj.readObject();
        }catch(ClassNotFoundException cnfe)
        {
            return null;
        }catch(IOException ioe)
        {
            return null;
        }
        return null;
    }

    /**
     * Serializes and then gzips the result in memory. It returns null if either step fails, and
     * unZipObject reverses it.
     */
    public static byte[] zipObject(Object obj) {
        byte[] serial = serializeObject(obj);
        if (serial == null) {
            return null;
        }
        ByteArrayOutputStream bar = null;
        byte[] zipedBytes = null; 
        GZIPOutputStream zip = null;
        try {
            bar = new ByteArrayOutputStream(serial.length+1024); // Some compression done, but make room if not much compression is done.
            zip = new GZIPOutputStream(bar);
            zip.write(serial);
            zip.finish();
            zipedBytes = bar.toByteArray();
            bar.close();
        }catch(IOException ioe)
        {
            return null;
        }        
        return zipedBytes;
    }

    /**
     * Gunzips and deserializes in one pass. A null array, bad gzip data or a deserialization
     * failure all give null.
     */
    public static Object unZipObject (byte[] bytes) {
        if(null != bytes)
        try {
            ByteArrayInputStream bar = new ByteArrayInputStream(bytes);
            GZIPInputStream zip = new GZIPInputStream(bar);
            ObjectInputStream obj = new ObjectInputStream(zip);
            Object o = obj.readObject();
            obj.close();
            return o;
        }catch(ClassNotFoundException cnfe)
        {
            return null;
        }catch(IOException ioe)
        {
            return null;
        }
        return null;
    }
}
