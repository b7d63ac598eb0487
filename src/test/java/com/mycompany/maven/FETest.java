/*
 * Integration tests that drive FE.parametro against the signing service started in the same JVM,
 * then inspect the PDF it leaves on disk. The service is started once for the class, and every
 * test shares one static temporary directory. A good secret must yield "200" and a PDF carrying
 * one signature that verifies against the certificate. A wrong secret must yield "0" and leave the
 * PDF unchanged, and a missing PDF must yield "0" within 30 seconds.
 */
package com.mycompany.maven;

import org.apache.pdfbox.Loader;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import servicio.ServicioFirma;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class FETest {

    static final String CER = "abcd010101xy1.cer", KEY = "Claveprivada_FIEL_ABCD010101XY1_20000101_000000.key", PDF = "firma.pdf";

    @TempDir
    static Path dir;

    @BeforeAll
    static void iniciarServicio() {
        // Set before the service starts and before any test calls FE, so it is in place for the
        // whole run.
        System.setProperty("firma.host", "localhost");
        ServicioFirma.main(new String[0]);
    }

    String firmar(String secreto) throws Exception {
        for (String f : new String[]{CER, KEY, PDF}) {
            // Fresh copies are needed because the temp directory is shared, so an earlier test may
            // have replaced firma.pdf with signed output; REPLACE_EXISTING stops the second copy
            // from failing.
            Files.copy(Path.of("archivosfirma", f), dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
        }
        return new FE().parametro(secreto, CER, dir.resolve(CER).toString(), KEY, dir.resolve(KEY).toString(), PDF, dir.resolve(PDF).toString());
    }

    @Test
    void firmaElPdfConElSecretoCorrecto() throws Exception {
        assertEquals("200", firmar("CAMBIAR_SECRETO"));
        byte[] pdf = Files.readAllBytes(dir.resolve(PDF));
        try (var doc = Loader.loadPDF(pdf)) {
            var firmas = doc.getSignatureDictionaries();
            assertEquals(1, firmas.size());
            // The signature is detached: getSignedContent returns the PDF bytes covered by the
            // signature's byte range, and getContents returns the CMS blob to check against them.
            var cms = new CMSSignedData(new CMSProcessableByteArray(firmas.get(0).getSignedContent(pdf)), new ByteArrayInputStream(firmas.get(0).getContents()));
            var certificado = new X509CertificateHolder(Files.readAllBytes(dir.resolve(CER)));
            // Passes only if the key opened with the secret matches the copied certificate.
            assertTrue(cms.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificado)));
        }
    }

    @Test
    void dejaElPdfSiElServicioRechaza() throws Exception {
        assertEquals("0", firmar("OTRO_SECRETO"));
        // Compared with the untouched original in archivosfirma, so any write to the file on
        // rejection fails the test.
        assertArrayEquals(Files.readAllBytes(Path.of("archivosfirma", PDF)), Files.readAllBytes(dir.resolve(PDF)));
    }

    @Test
    void devuelveCeroSiElEnvioFalla() {
        // Uses the source files directly; the preemptive timeout aborts the test if parametro
        // blocks instead of returning.
        assertEquals("0", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new FE().parametro("CAMBIAR_SECRETO", CER, "archivosfirma/" + CER, KEY, "archivosfirma/" + KEY, PDF, "archivosfirma/no_existe.pdf")));
    }
}
