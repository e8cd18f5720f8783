package cmg.services.jca;

import cmg.services.jca.util.JCAException;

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

public class EncryptData
{
    private static final String mSecretKeyInstance = "DESede";
    private static final String mCipherKeyInstance = "DESede/CBC/PKCS5Padding";
    private static final String encryptKey = "CHANGE_ME_KEY";

    /**
     * Method encrypt().

     * @param parPlainText a plain text to encrypt.
     * @return encrypted cipher text (byte[])
     * @throws JCAException Exception for any exception.
     */
    public static byte[] encrypt(final byte[] parPlainText) throws JCAException
    {
        try
        {
            // Create a byte array of size 24 bytes that kept the encrypt key.
            byte[] aEncryptKey = new byte[24];

            // Convert the encrypt key in to byte.
            byte[] aSourceAddress = encryptKey.getBytes();

            // Then put the byte key into aEncryptKey array.
            System.arraycopy(aSourceAddress, 0, aEncryptKey, 0, aSourceAddress.length);

            // Create key specification.
            DESedeKeySpec aDESedeKeySpec = new DESedeKeySpec(aEncryptKey);

            // Get DESede secret key from secret key factory
            SecretKeyFactory aSecretKeyFactory = SecretKeyFactory.getInstance(mSecretKeyInstance);

            SecretKey aSecretKey = aSecretKeyFactory.generateSecret(aDESedeKeySpec);

            Cipher aCipher = Cipher.getInstance(mCipherKeyInstance);

            // Create IV Parameter spec.
            IvParameterSpec IvParameters = new IvParameterSpec(new byte[]{12, 34, 56, 78, 90, 87, 65, 43});

            // Initialize cipher that indicate
            // encryption process and specified key
            aCipher.init(Cipher.ENCRYPT_MODE, aSecretKey, IvParameters);

            // Encrypt.
            byte[] aEncryptedText = aCipher.doFinal(parPlainText);

            // Finally return cipher text.
            return aEncryptedText;
        }
        catch (InvalidKeyException aInvalidKeyException)
        {
            throw new JCAException("Invalid key while encryption. Reason: "
                                   + aInvalidKeyException.getMessage());
        }
        catch (NoSuchAlgorithmException aNoSuchAlgorithmException)
        {
            throw new JCAException("No such algorithm exist for encryption. Reason: "
                                   + aNoSuchAlgorithmException.getMessage());
        }
        catch (InvalidKeySpecException aInvalidKeySpecException)
        {
            throw new JCAException("Invalid key specification for encryption. Reason: "
                                   + aInvalidKeySpecException.getMessage());
        }
        catch (NoSuchPaddingException aNoSuchPaddingException)
        {
            throw new JCAException("No padding exist while encryption. Reason: "
                                   + aNoSuchPaddingException.getMessage());
        }
        catch (InvalidAlgorithmParameterException aInvalidAlgorithmParameterException)
        {
            throw new JCAException("Invalid algorithm parameter for encryption. Reason: "
                                   + aInvalidAlgorithmParameterException.getMessage());
        }
        catch (IllegalBlockSizeException aIllegalBlockSizeException)
        {
            throw new JCAException("Illegal block while encryption. Reason: "
                                   + aIllegalBlockSizeException.getMessage());
        }
        catch (BadPaddingException aBadPaddingException)
        {
            throw new JCAException("Bad padding while encryption. Reason: "
                                   + aBadPaddingException.getMessage());
        }
        catch (Exception aException)
        {
            throw new JCAException("Unexpected exception occurred while encryption. Reason:  " + aException.getMessage());
        }
    }// end of method.
} // end of class.
