/*
 * Keeps the app's FTP and upload settings in a plain text file, cameraftp.txt, at the root of
 * external storage, one key=value pair per line. criarConfig writes a default file only when none
 * exists, and alterar rewrites every key from a Configuracao. consultar first makes sure the file
 * exists, then reads its lines through linhasConfig and copies each recognised value into the
 * given Configuracao. The writers and the reader share the file path and the twelve key names, so
 * renaming a key in one place means renaming it in the others. I/O errors are logged and swallowed
 * rather than reported to the caller.
 */
package com.midevel.cameraftp.dominio;

import android.os.Environment;
import android.util.Log;

import com.midevel.cameraftp.entidades.Configuracao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepConfiguracao {

    /**
     * Writes the twelve default keys in the same order alterar uses; a file that already exists is
     * left untouched, so user edits survive the call consultar makes each time.
     */
    public void criarConfig() {

        String caminho = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            File arquivo = new File(caminho + File.separator + "cameraftp.txt");

            if (!arquivo.exists()) {

                arquivo.createNewFile();

                // The stream is opened in append mode; on the freshly created empty file this
                // simply writes from the start.
                FileOutputStream fout = new FileOutputStream(arquivo, true);

                // endereco do ftp
                String endftp = "ftp.example.com";
                // Each entry is the key, '=', the value and the platform line separator, encoded
                // with the default charset; empty defaults still produce a line such as 'dirftp='.
                fout.write(("endftp=" + endftp + System.getProperty("line.separator")).getBytes());

                // porta para acesso ao ftp
                String porftp = "21";
                fout.write(("porftp=" + porftp + System.getProperty("line.separator")).getBytes());

                // diretorio para acesso
                String dirftp = "";
                fout.write(("dirftp=" + dirftp + System.getProperty("line.separator")).getBytes());

                // usuario de acesso ao ftp
                String usuftp = "";
                fout.write(("usuftp=" + usuftp + System.getProperty("line.separator")).getBytes());

                // senha para acesso ao ftp
                String senftp = "";
                fout.write(("senftp=" + senftp + System.getProperty("line.separator")).getBytes());

                // nome amigavel do dispositivo
                String nomdsp = "";
                fout.write(("nomdsp=" + nomdsp + System.getProperty("line.separator")).getBytes());

                // define intervalo de tempo para atualização dos dados
                String dialix = "1";
                fout.write(("dialix=" + dialix + System.getProperty("line.separator")).getBytes());

                // define tipo de upload que será efetuado
                String tipupl = "W";
                fout.write(("tipupl=" + tipupl + System.getProperty("line.separator")).getBytes());

                // define se vai excluir os arquivos após o upload
                String excfot = "N";
                fout.write(("excfot=" + excfot + System.getProperty("line.separator")).getBytes());

                // define o tipo de arquivo que sera feito o upload
                String tiparq = "A";
                fout.write(("tiparq=" + tiparq + System.getProperty("line.separator")).getBytes());

                // define se mostra ou não a notificação
                String mosnot = "S";
                fout.write(("mosnot=" + mosnot + System.getProperty("line.separator")).getBytes());

                // define status do dispositivo
                String status = "A";
                fout.write(("status=" + status + System.getProperty("line.separator")).getBytes());
                fout.close();

            }

        } catch (FileNotFoundException ex) {
            // Falha ao abrir o arquivo
            Log.d(RepConfiguracao.class.getName(), ex.getMessage());
        } catch (IOException ex) {
            // Falha ao editar o arquivo
            Log.d(RepConfiguracao.class.getName(), ex.getMessage());
        }
    }

    /**
     * Returns each line of the named file under the external storage root, without line
     * terminators. If the file is missing or a read fails, the stack trace is printed and the
     * lines read so far are returned, possibly an empty list.
     */
    public List<String> linhasConfig(String nomeArquivo) {
        List<String> linhas = new ArrayList<String>();
        String caminho = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            FileInputStream fin = new FileInputStream(new File(caminho + File.separator + nomeArquivo));
            InputStreamReader inputStreamReader = new InputStreamReader(fin);
            BufferedReader buffReader = new BufferedReader(inputStreamReader);
            String linha;

            // readLine returns null only at end of file, which ends the loop.
            while ((linha = buffReader.readLine()) != null) {

                linhas.add(linha);
            }
            buffReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return linhas;

    }

    /**
     * Replaces the whole file with the values of configuracao, writing all twelve keys in a fixed
     * order. A null getter value is written as the text 'null' by string concatenation.
     */
    public void alterar(Configuracao configuracao) {
        String caminho = Environment.getExternalStorageDirectory().getAbsolutePath();

        try {
            File arquivo = new File(caminho + File.separator + "cameraftp.txt");

            // Verifica se o arquivo existe
            if (arquivo.exists()) {
                // Limpa o conteudo do arquivo
                PrintWriter pw = new PrintWriter(arquivo);
                // Printing an empty string through a new PrintWriter truncates the file to zero
                // bytes, so the appends below start from an empty file instead of adding a second
                // copy of every key.
                pw.print("");
                pw.close();
            } else {
                // Cria o arquivo
                arquivo.createNewFile();
            }

            // Append mode works here because the file was just emptied or created.
            FileOutputStream fout = new FileOutputStream(arquivo, true);

            // endereco do ftp
            String endftp = configuracao.getEndftp();
            fout.write(("endftp=" + endftp + System.getProperty("line.separator")).getBytes());

            // porta para acesso ao ftp
            String porftp = configuracao.getPorftp();
            fout.write(("porftp=" + porftp + System.getProperty("line.separator")).getBytes());

            // diretorio para acesso
            String dirftp = configuracao.getDirftp();
            fout.write(("dirftp=" + dirftp + System.getProperty("line.separator")).getBytes());

            // usuario de acesso ao ftp
            String usuftp = configuracao.getUsuftp();
            fout.write(("usuftp=" + usuftp + System.getProperty("line.separator")).getBytes());

            // senha para acesso ao ftp
            String senftp = configuracao.getSenftp();
            fout.write(("senftp=" + senftp + System.getProperty("line.separator")).getBytes());

            // nome amigavel do dispositivo
            String nomdsp = configuracao.getNomdsp();
            fout.write(("nomdsp=" + nomdsp + System.getProperty("line.separator")).getBytes());

            // define intervalo de tempo para atualização dos dados
            String dialix = configuracao.getDialix();
            fout.write(("dialix=" + dialix + System.getProperty("line.separator")).getBytes());

            // define tipo de upload que será efetuado
            String tipupl = configuracao.getTipupl();
            fout.write(("tipupl=" + tipupl + System.getProperty("line.separator")).getBytes());

            // define se vai excluir os arquivos após o upload
            String excfot = configuracao.getExcfot();
            fout.write(("excfot=" + excfot + System.getProperty("line.separator")).getBytes());

            // define o tipo de arquivo que sera feito o upload
            String tiparq = configuracao.getTiparq();
            fout.write(("tiparq=" + tiparq + System.getProperty("line.separator")).getBytes());

            // define se mostra ou não a notificação
            String mosnot = configuracao.getMosnot();
            fout.write(("mosnot=" + mosnot + System.getProperty("line.separator")).getBytes());

            // define status do dispositivo
            String status = configuracao.getStatus();
            fout.write(("status=" + status + System.getProperty("line.separator")).getBytes());
            fout.close();


        } catch (FileNotFoundException ex) {
            // Falha ao abrir o arquivo
            Log.d(RepConfiguracao.class.getName(), ex.getMessage());

        } catch (IOException ex) {
            // Falha ao editar o arquivo
            Log.d(RepConfiguracao.class.getName(), ex.getMessage());
        }
    }

    /**
     * Fills configuracao from the file; fields whose key is not found keep the value they already
     * had. The default file is created first, so a fresh install reads the criarConfig defaults.
     */
    public void consultar(Configuracao configuracao) {
        criarConfig();
        List<String> linhas = linhasConfig("cameraftp.txt");

        // Lines are read in file order, so if a key appears twice the later line overwrites the
        // earlier value.
        for (String texto : linhas) {
            Matcher m;

            // Each line goes to the first branch, in this order, whose key name it contains; a
            // regex then pulls the value out, and the later branches are not tried.
            if (texto.contains("endftp")) {
                // The group captures everything after 'endftp=' up to the end of the line, so
                // 'endftp=ftp.example.com' yields 'ftp.example.com' and 'endftp=' yields an empty
                // string.
                m = Pattern.compile("endftp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setEndftp(m.group(1));
                }
            } else if (texto.contains("porftp")) {
                // The port stays a string; the default '21' is stored as the text '21'.
                m = Pattern.compile("porftp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setPorftp(m.group(1));
                }
            } else if (texto.contains("dirftp")) {
                m = Pattern.compile("dirftp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setDirftp(m.group(1));
                }
            } else if (texto.contains("usuftp")) {
                m = Pattern.compile("usuftp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setUsuftp(m.group(1));
                }
            } else if (texto.contains("senftp")) {
                m = Pattern.compile("senftp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setSenftp(m.group(1));
                }
            } else if (texto.contains("nomdsp")) {
                m = Pattern.compile("nomdsp=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setNomdsp(m.group(1));
                }
            } else if (texto.contains("dialix")) {
                m = Pattern.compile("dialix=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    // dialix is copied as the raw text after '=', with no conversion to a number
                    // here.
                    configuracao.setDialix(m.group(1));
                }
            } else if (texto.contains("tipupl")) {
                m = Pattern.compile("tipupl=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setTipupl(m.group(1));
                }
            } else if (texto.contains("excfot")) {
                m = Pattern.compile("excfot=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setExcfot(m.group(1));
                }
            } else if (texto.contains("tiparq")) {
                m = Pattern.compile("tiparq=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setTiparq(m.group(1));
                }
            } else if (texto.contains("mosnot")) {
                m = Pattern.compile("mosnot=(\\p{all}*)").matcher(texto);
                if (m.find()) {
                    configuracao.setMosnot(m.group(1));
                }
            } else if (texto.contains("status")) {
                m = Pattern.compile("status=(\\p{all}*)").matcher(texto);
                // If the line contains 'status' but not 'status=', find fails and the field is
                // left unchanged.
                if (m.find()) {
                    configuracao.setStatus(m.group(1));
                }
            }
        }
    }
}
