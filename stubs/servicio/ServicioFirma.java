// Sustituto de prueba del servicio de firma (POST /firmarDoc en el puerto 31687): no es el servicio real.
// Abre la llave (.key, PKCS#8 cifrado) con el secreto y firma el PDF (adbe.pkcs7.detached) con el certificado (.cer).
package servicio;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.FileUpload;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

public class ServicioFirma {

    public static void main(String[] args) {
        var vertx = Vertx.vertx();
        var router = Router.router(vertx);
        router.post("/firmarDoc").handler(BodyHandler.create().setDeleteUploadedFilesOnEnd(true)).handler(ctx -> {
            try {
                var archivos = new HashMap<String, byte[]>();
                for (FileUpload f : ctx.fileUploads()) {
                    archivos.put(f.name(), Files.readAllBytes(Path.of(f.uploadedFileName())));
                }
                byte[] pdf = firmar(ctx.request().getFormAttribute("secreto"), archivos.get("fileCer"), archivos.get("fileKey"), archivos.get("filePdf"));
                ctx.response().putHeader("Content-Type", "application/pdf").end(Buffer.buffer(pdf));
            } catch (Exception e) {
                ctx.response().putHeader("Content-Type", "text/plain").end("No se pudo firmar: " + e);
            }
        });
        vertx.createHttpServer().requestHandler(router).listen(31687).await();
        System.out.println("servicio de firma en el puerto 31687");
    }

    static byte[] firmar(String secreto, byte[] cer, byte[] key, byte[] pdf) throws Exception {
        var llave = new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(key)
                .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(secreto.toCharArray())));
        var certificado = new X509CertificateHolder(cer);
        var cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(llave), certificado));
        cms.addCertificate(certificado);
        try (var doc = Loader.loadPDF(pdf)) {
            var firma = new PDSignature();
            firma.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            firma.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            doc.addSignature(firma);
            var salida = new ByteArrayOutputStream();
            var externa = doc.saveIncrementalForExternalSigning(salida);
            externa.setSignature(cms.generate(new CMSProcessableByteArray(externa.getContent().readAllBytes()), false).getEncoded());
            return salida.toByteArray();
        }
    }
}
