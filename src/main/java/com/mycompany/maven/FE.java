/*
 * Hands the seven signing arguments to a cliente and starts its thread. It then waits for a
 * response, stops the thread and returns the response text.
 */
package com.mycompany.maven;

public class FE {

    public String parametro(String strSecreto,String strArchivoCert,String pathCert,String strArchivoKey,String pathKey,String strPDFPRUEBA, String pathpdf){
        System.out.println("maven");
        cliente firma=new cliente();
        firma.parametros(strSecreto,strArchivoCert,pathCert,strArchivoKey,pathKey,strPDFPRUEBA,pathpdf);
        firma.iniciar();
        String respuesta=firma.getRespuesta();
        // Loops because respuesta starts empty and turns into "200" or "0" only when the
        // asynchronous request ends.
        while(firma.getRespuesta().equals("")){
            respuesta=firma.getRespuesta();
            System.out.print(respuesta);
            }
        firma.detener();
        respuesta=firma.getRespuesta();
        return respuesta;
    }
}
