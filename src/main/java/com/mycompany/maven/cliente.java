/*
 * Posts a secret, a certificate, a key and a PDF as one multipart form to a signing service, and
 * replaces the PDF with the returned bytes when the reply is large enough. Callers set the inputs
 * with parametros, start the thread with iniciar, poll getRespuesta until it is non-empty, then
 * call detener. The Vert.x callbacks set respuesta to "200" or "0".
 */
package com.mycompany.maven;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.file.FileSystemOptions;
import io.vertx.ext.web.client.WebClient;
import io.vertx.ext.web.multipart.MultipartForm;

import java.io.File;

//la clase se ejecuta como un hilo
public class cliente implements Runnable {

    /**
     * Volatile so the polling thread sees the callback's write; an empty string means no outcome
     * yet.
     */
    volatile String respuesta="";
    /**
     * Built with this object as its task, so each cliente can be started only once.
     */
    Thread t=new Thread(this);
    String contra , CertNom, CertPath, KeyNom, KeyPath, pdfNom, pdfPath;
    
    
    public cliente() {
            System.out.println("inicia firma clase cliente");
    }

    /**
     * Builds the form, sends the request and returns at once with whatever respuesta holds then;
     * the real outcome arrives later in the callbacks.
     */
    public String firmar(String contra, String CertNom,String CertPath, String KeyNom, String KeyPath, String pdfNom, String pdfPath) {
                {
                    MultipartForm form;
                    form = MultipartForm.create()
                            .attribute("secreto", contra)
                            .binaryFileUpload("fileCer", CertNom, CertPath, "application/pkix-cert")
                            .binaryFileUpload("fileKey", KeyNom, KeyPath, "application/pkcs8")
                            .binaryFileUpload("filePdf", pdfNom, pdfPath, "application/pdf");
                     var vertx = Vertx.vertx(new VertxOptions().setFileSystemOptions(new FileSystemOptions().setFileCachingEnabled(false)));
                    var webClient = WebClient.create(vertx);
                    // The port is fixed, and the host comes from the firma.host system property,
                    // with a built-in default.
                    webClient
                            .post(31687,System.getProperty("firma.host", "192.168.10.68"), "/firmarDoc")
                            .putHeader("Content-Type", "multipart/form-data")
                            .sendMultipartForm(form)
                            .onSuccess(res -> {
                                if (res.statusCode() == 200) {
                                    String body = res.bodyAsString();
                                    System.out.println("Respuesta recibida con el código de status: " + res.statusCode() + ", con encabezado:" + res.getHeader("content-type"));
                                    System.out.println("CERT= " + CertPath);
                                    System.out.println("KEY= " + KeyPath);
                                    System.out.println("PDF= " + pdfPath);
                                    // A body of 2000 characters or fewer counts as a failed
                                    // signature and gives "0"; a body of 2001 or more is saved.
                                    if (2000 < body.length()) {
                                        Buffer buffer = res.bodyAsBuffer();
                                        // String.replace prefixes every occurrence of the name:
                                        // pdfNom firma.pdf in archivosfirma/firma.pdf gives
                                        // archivosfirma/Firmafirma.pdf.
                                        String archivo2 = pdfPath.replace(pdfNom, "Firma" + pdfNom);
                                        vertx.fileSystem()
                                                .writeFileBlocking(archivo2, buffer);
                                        System.out.println("terminado pdf con tamaño: " + body.length());
                                        // Deletes the original and renames the signed copy onto
                                        // its path, so pdfPath ends up holding the signed PDF.
                                        File f = new File(pdfPath);
                                        f.delete();
                                        File f2 = new File(archivo2);
                                        f2.renameTo(f);
                                        // Set last, after the file swap, so a caller that sees
                                        // "200" finds the signed file already in place.
                                        respuesta=res.statusCode()+"";
                                    } else {
                                    respuesta="0"; 
                                    }
                                } else {
                                    System.out.println("Something went wrong 1-" + res.statusCode());
                                    respuesta="0";
                                }
                            }
                            ).onFailure(err -> {
                                    System.out.println("Something went wrong 2-" + err.getMessage());
                                    respuesta="0";
                            }).onComplete(ar -> {
                                    // Runs after both success and failure, releasing the client
                                    // and the Vertx instance that this call created.
                                    webClient.close();
                                    vertx.close();
                            });
                    return respuesta;
                }
    }

    public String getRespuesta(){
    return respuesta;
    }
    public void iniciar(){
    t.start();
    }
    public void detener(){
    t.stop();
    }
    /**
     * Must be called before iniciar, since run reads these fields.
     */
    public void parametros(String contra1, String CertNom1,String CertPath1, String KeyNom1, String KeyPath1, String pdfNom1, String pdfPath1){
    contra=contra1;
    CertNom=CertNom1;
    CertPath=CertPath1;
    KeyNom=KeyNom1;
    KeyPath=KeyPath1;
    pdfNom=pdfNom1;
    pdfPath=pdfPath1;
    }
    
    //asi se sobre escribe el hilo
    @Override
    public void run(){
        firmar(contra,CertNom, CertPath, KeyNom, KeyPath, pdfNom, pdfPath);
    }
    
}
