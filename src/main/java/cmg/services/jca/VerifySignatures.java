/*
 * Signs a file with a freshly generated 1024-bit DSA key pair, and later checks that file against
 * the stored signature. encode writes two outputs: the SHA1withDSA signature, and the
 * X.509-encoded public key encrypted by EncryptData. decode decrypts that key file with
 * DecryptData, rebuilds the public key and verifies the data file. The private key is never
 * stored, so each encode call makes a new pair, and a signature only verifies with the public-key
 * file written by the same call.
 */
package cmg.services.jca;

import cmg.services.jca.util.FileProperties;
import cmg.services.jca.util.FilePropertiesException;
import cmg.services.jca.util.VerificationException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class VerifySignatures
{
    /**
     * Used both to generate the pair in encode and to rebuild the public key in decode, so the two
     * methods always agree on the key algorithm.
     */
    private static final String KEY_GENERATOR_ALGORITHM = "DSA";
    /**
     * Provider names are passed explicitly; if the runtime lacks one, getInstance throws
     * NoSuchProviderException, which is reported through its own catch.
     */
    private static final String KEY_GENERATOR_VENDOR = "SUN";
    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";
    private static final String SECURE_RANDOM_VENDOR = "SUN";
    /**
     * Shared by encode and decode, since a signature only verifies under the algorithm that
     * produced it.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withDSA";
    private static final String SIGNATURE_VENDOR = "SUN";


    /**
     * Signs the data file's bytes as they are now; if any byte changes before decode runs, decode
     * reports the file as corrupt or tampered.
     */
    public static void encode(final String parEncodeFile, final String parSignatureFile,
                              final String parPublicKeyFile)
            throws VerificationException
    {
        try
        {
            // Get key generator.
            KeyPairGenerator aKeyPairGenerator = KeyPairGenerator.getInstance(KEY_GENERATOR_ALGORITHM, KEY_GENERATOR_VENDOR);

            // Now initialize secure random provider.
            SecureRandom aSecureRandom = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM, SECURE_RANDOM_VENDOR);

            // Initialize key generator with key size.
            aKeyPairGenerator.initialize(1024, aSecureRandom);

            // Now generate key pair.
            KeyPair aKeyPair = aKeyPairGenerator.generateKeyPair();

            // Now get private and public key.
            PrivateKey aPrivateKey = aKeyPair.getPrivate();

            // Only this public half leaves the method; getEncoded gives its X.509 form, which
            // decode later feeds to X509EncodedKeySpec.
            PublicKey aPublicKey = aKeyPair.getPublic();

            // Get signature.
            Signature aSignature = Signature.getInstance(SIGNATURE_ALGORITHM, SIGNATURE_VENDOR);

            // Initialize signature.
            aSignature.initSign(aPrivateKey);


            // Now read the encoded file into byte[].
            byte[] aBuffer = FileProperties.readFromFile(parEncodeFile);

            // Update signature with buffer.
            aSignature.update(aBuffer, 0, aBuffer.length);

            // Now sign the signature and get real signature.
            byte[] aRealSignature = aSignature.sign();

            // Write signature to file.
            FileProperties.writeToFile(parSignatureFile, aRealSignature);

            // Write encrypted public key to file.
            FileProperties.writeToFile(parPublicKeyFile, EncryptData.encrypt(aPublicKey.getEncoded()));
        }
        catch (NoSuchAlgorithmException aNoSuchAlgorithmException)
        {
            throw new VerificationException("No such algorithm exist while encoding. Reason: "
                                            + aNoSuchAlgorithmException.getMessage());
        }
        catch (NoSuchProviderException aNoSuchProviderException)
        {
            throw new VerificationException("No such provider exist while encoding. Reason: "
                                            + aNoSuchProviderException.getMessage());
        }
        catch (InvalidKeyException aInvalidKeyException)
        {
            throw new VerificationException("Invalid key found while encoding. Reason: "
                                            + aInvalidKeyException.getMessage());
        }
        catch (FilePropertiesException aFilePropertiesException)
        {
            // Only this catch and the generic one print a stack trace before wrapping; decode
            // prints none.
            aFilePropertiesException.printStackTrace();
            throw new VerificationException("File error while encoding. Reason: "
                                            + aFilePropertiesException.getMessage());
        }
        catch (SignatureException aSignatureException)
        {
            throw new VerificationException("Signature error while encoding. Reason: "
                                            + aSignatureException.getMessage());
        }
        catch (Exception aException)
        {
            aException.printStackTrace();
            throw new VerificationException("Unexpected exception occurred while encoding. Reason: "
                                            + aException.getMessage());
        }
    }


    /**
     * Expects the three files from one encode call: the data file, its signature and the encrypted
     * public key. Returns normally only when the signature verifies; every other outcome throws
     * VerificationException.
     */
    public static void decode(final String parDecodeFile, final String parSignatureFile,
                              final String parPublicKeyFile)
            throws VerificationException
    {
        // The public-key file is decrypted first, so a wrong or damaged key file fails before any
        // signature work, and the DecryptData exception is wrapped by one of the catches below.
        try
        {
            // Decrypt the public key from its file.
            byte[] aDecryptPublicKey = DecryptData.decrypt(parPublicKeyFile);

            // Now initialize PublicKey with given value.
            X509EncodedKeySpec aPublicKeySpec = new X509EncodedKeySpec(aDecryptPublicKey);

            // Then get key factory.
            KeyFactory aKeyFactory = KeyFactory.getInstance(KEY_GENERATOR_ALGORITHM, KEY_GENERATOR_VENDOR);

            // Then generate DSA public key from key spec.
            PublicKey aPublicKey = aKeyFactory.generatePublic(aPublicKeySpec);

            // Get sign to verify from given file.
            byte[] aSigToVerify = FileProperties.readFromFile(parSignatureFile);


            // A new Signature is obtained rather than shared with encode, because each Signature
            // object keeps the mode and key given to initSign or initVerify.
            Signature aSignature = Signature.getInstance(SIGNATURE_ALGORITHM, SIGNATURE_VENDOR);

            // Now initialize the signature and set public key for verifying.
            aSignature.initVerify(aPublicKey);

            // Now read parDecodeFile into byte[].
            byte[] aBuffer = FileProperties.readFromFile(parDecodeFile);

            // Update signature by aBuffer.
            aSignature.update(aBuffer, 0, aBuffer.length);
            // verify returns false for a mismatched signature, but throws SignatureException when
            // the signature bytes are not a well-formed DSA signature, for example an empty
            // signature file.
            boolean isVerifiedSignature = aSignature.verify(aSigToVerify);
            if (!isVerifiedSignature)
            {
                // Thrown inside the try, so the SignatureException catch below wraps it; the
                // resulting message reads "Signature error occurred while decoding. Reason:"
                // followed by this text.
                throw new SignatureException(parDecodeFile + " file is corrupt or tampered !!");
            }
        }
        catch (NoSuchAlgorithmException aNoSuchAlgorithmException)
        {
            throw new VerificationException("No such algorithm exist while decoding. Reason: "
                                            + aNoSuchAlgorithmException.getMessage());
        }
        catch (NoSuchProviderException aNoSuchProviderException)
        {
            throw new VerificationException("No such provider exist while decoding. Reason: "
                                            + aNoSuchProviderException.getMessage());
        }
        catch (InvalidKeySpecException aInvalidKeySpecException)
        {
            // Raised by generatePublic when the decrypted bytes are not a valid X.509 public key
            // encoding.
            throw new VerificationException("Invalid key specification error while decoding. Reason: "
                                            + aInvalidKeySpecException.getMessage());
        }
        catch (FilePropertiesException aFilePropertiesException)
        {
            throw new VerificationException("File error occurred while decoding. Reason : "
                                            + aFilePropertiesException.getMessage());
        }
        catch (InvalidKeyException aInvalidKeyException)
        {
            throw new VerificationException("Invalid key error occurred while decoding. Reason: "
                                            + aInvalidKeyException.getMessage());
        }
        catch (SignatureException aSignatureException)
        {
            throw new VerificationException("Signature error occurred while decoding. Reason: "
                                            + aSignatureException.getMessage());
        }
        catch (Exception aException)
        {
            // Collects everything not matched above, including unchecked exceptions from the file
            // reads and the crypto calls.
            throw new VerificationException("Unexpected error occurred while decoding. Reason: "
                                            + aException.getMessage());
        }
    }
}
