package com.midevel.cameraftp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host here, Robolectric (not a test: the test run leaves it out). It launches
 * ActInicio as Android does, grants storage access when asked, runs it until the Pending list is on
 * screen and writes the screen to target/inicio.png. Run it with: mvn -B test -Dtest=IniciaApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciaApp {

    @Test
    public void iniciar() throws IOException {
        View tela = Apoio.iniciar().getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        File arquivo = new File("target", "inicio.png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Screen written to " + arquivo.getAbsolutePath());
    }
}
