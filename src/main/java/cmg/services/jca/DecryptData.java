/*
 * Reads a whole file and decrypts it with Triple DES in CBC mode with PKCS5 padding, using a key
 * built from a fixed string and a fixed eight-byte IV, and returns the plaintext bytes.
 * EncryptData.encrypt uses the same constants, so bytes it produced come back unchanged here.
 * Every exception, from the provider, the file or elsewhere, is rethrown as a JCAException
 * carrying only a message, and the input stream is closed on every path.
 */
package cmg.services.jca;

import cmg.services.jca.util.JCAException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecryptData
{

    /**
     * Both this name and the transformation below must match EncryptData's, so that both sides
     * build the same key and cipher.
     */
    private static final String mSecretKeyInstance = "DESede";
    private static final String mCipherKeyInstance = "DESede/CBC/PKCS5Padding";
    /**
     * Must equal EncryptData's key string byte for byte, otherwise doFinal usually fails with
     * BadPaddingException instead of returning plaintext.
     */
    private static final String decryptKey = "CHANGE_ME_KEY";

    /**
     * Decrypts the contents of the given file.
     *
     * @param parFileName file name
     * @return decrypted bytes
     * @throws JCAException for any exception
     */
    public static byte[] decrypt(String parFileName) throws JCAException
    {
        // Declared outside the try so the finally block can close it; it stays null if an
        // exception occurs before the file is opened.
        FileInputStream aFileInputStream = null;

        try
        {
            // DESedeKeySpec reads the first 24 bytes, so the key string's bytes are copied into a
            // 24-byte array. Bytes past the string's length stay zero, and a string longer than 24
            // bytes makes arraycopy throw, which the generic catch turns into a JCAException.
            byte[] aDecryptKey = new byte[24];
            byte[] aSourceAddress = decryptKey.getBytes();

            System.arraycopy(aSourceAddress, 0, aDecryptKey, 0, aSourceAddress.length);
            DESedeKeySpec aDESedeKeySpec = new DESedeKeySpec(aDecryptKey);


            // Get DESede secret key from secret key factory
            SecretKeyFactory aSecretKeyFactory = SecretKeyFactory.getInstance(mSecretKeyInstance);

            SecretKey aSecretKey = aSecretKeyFactory.generateSecret(aDESedeKeySpec);

            Cipher aCipher = Cipher.getInstance(mCipherKeyInstance);

            // Create IV Parameter spec.
            IvParameterSpec aIvParameters = new IvParameterSpec(new byte[]{12, 34, 56, 78, 90, 87, 65, 43});

            // Initialize cipher that indicate
            // decryption process and specified key
            aCipher.init(Cipher.DECRYPT_MODE, aSecretKey, aIvParameters);

            // Get encrypted file.
            File aEncryptedFile = new File(parFileName);

            // Buffer sized to the length of the encrypted file
            byte[] aEncryptedText = new byte[(int) aEncryptedFile.length()];

            // For a missing file, length() above gives 0 and this line then throws
            // FileNotFoundException, which is reported through the IOException catch.
            aFileInputStream = new FileInputStream(aEncryptedFile);
            aFileInputStream.read(aEncryptedText);

            // Decrypt text
            byte[] aPlaintext = aCipher.doFinal(aEncryptedText);

            // Finally return plain text.
            return aPlaintext;
        }
        catch (InvalidKeyException aInvalidKeyException)
        {
            // Only the cause's message is kept; the original exception and its stack trace are not
            // attached.
            throw new JCAException("Cannot resolve key while decryption. Reason: "
                                   + aInvalidKeyException.getMessage());
        }
        catch (NoSuchAlgorithmException aNoSuchAlgorithmException)
        {
            throw new JCAException("Cannot resolve algorithm for decryption. Reason: "
                                   + aNoSuchAlgorithmException.getMessage());
        }
        catch (InvalidKeySpecException aInvalidKeySpecException)
        {
            throw new JCAException("Invalid key specification. Reason: "
                                   + aInvalidKeySpecException.getMessage());
        }
        catch (NoSuchPaddingException aNoSuchPaddingException)
        {
            throw new JCAException("Cannot resolve padding while decryption. Reason: "
                                   + aNoSuchPaddingException.getMessage());
        }
        catch (InvalidAlgorithmParameterException aInvalidAlgorithmParameterException)
        {
            throw new JCAException("Cannot resolve algorithm parameters while decryption. Reason: "
                                   + aInvalidAlgorithmParameterException.getMessage());
        }
        catch (IOException aIOException)
        {
            throw new JCAException("I/O exception occurred while decryption. Reason: "
                                   + aIOException.getMessage());
        }
        catch (IllegalBlockSizeException aIllegalBlockSizeException)
        {
            // doFinal raises this when the file length is not a multiple of the 8-byte block, for
            // example with a 20-byte file.
            throw new JCAException("Cannot resolve block size while decryption. Reason: "
                                   + aIllegalBlockSizeException.getMessage());
        }
        catch (BadPaddingException aBadPaddingException)
        {
            // Typically raised when the key or IV differs from the encrypting side or the file was
            // altered, because the trailing padding bytes then fail the PKCS5 check.
            throw new JCAException("Bad padding while decryption. Reason: "
                                   + aBadPaddingException.getMessage());
        }
        catch (Exception aException)
        {
            throw new JCAException("Unexpected exception occurred while decryption. Reason: "
                                   + aException.getMessage());
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the returned plaintext or a
            // JCAException that is already being thrown.
            try
            {
                if (aFileInputStream != null)
                {
                    aFileInputStream.close();
                }
            }
            catch (Exception aException)
            {
                //No Implementation.
            }
        }
    }
}
