package com.mycompany.maven;

public class principal {

    public static void main(String[] args) {
        
        
        //PRUEBA
        String strSecreto="CAMBIAR_SECRETO";//CAMBIAR POR DEFAULT
        String strArchivoCert="abcd010101xy1.cer";//CAMBIAR POR DEFAULT
        String pathCert="archivosfirma/abcd010101xy1.cer";//CAMBIAR POR DEFAULT
        String strArchivoKey="Claveprivada_FIEL_ABCD010101XY1_20000101_000000.key";//CAMBIAR POR DEFAULT
        String pathKey="archivosfirma/Claveprivada_FIEL_ABCD010101XY1_20000101_000000.key";//CAMBIAR POR DEFAULT
        String strPDFPRUEBA="firma.pdf";//CAMBIAR POR DEFAULT
        String pathpdf="archivosfirma/firma.pdf";//CAMBIAR POR DEFAULT

        
        FE fe=new FE();
         String res=fe.parametro(strSecreto,strArchivoCert,pathCert,strArchivoKey,pathKey,strPDFPRUEBA,pathpdf);
         System.out.println("RESPUESTA PRINCIPAL : "+res);
    }
}
