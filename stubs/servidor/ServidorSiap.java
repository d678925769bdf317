/*
 * Stand-in for the survey server that the app talks to (Obj_Comunicacao, Obj_Http), which cannot
 * be had here. A small HTTP server on 127.0.0.1 that answers /{SERVICO_WEB}/Do?u=&p=&a=&cmd=...
 * from a JSON data file (accounts and surveys), and keeps what the app sends: in memory for the
 * tests and, when a folder is given, written under it. Replies are UTF-8; an error of its own
 * (such as a file it cannot store) is answered with HTTP 500.
 *
 * Run: ServidorSiap PORT [DATA_FILE] [RECEIVED_FOLDER]   (default data: stubs/servidor/dados.json)
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServidorSiap {
    private static final String[] LISTAS = {"C_PERGUNTA", "perguntas", "C_RESPOSTA", "respostas",
            "C_LOCALIDADE", "localidades", "C_COTA_LOCALIDADE", "cotas"};

    private final HttpServer http;
    private final JSONObject dados;
    private final File pastaDados;
    private final File pastaRecebidos;

    /** What the app sent: device serials, movement rows (with their lote) and uploaded files. */
    public final Set<String> dispositivos = new LinkedHashSet<>();
    public final List<JSONObject> movimentos = new ArrayList<>();
    public final Map<String, byte[]> arquivos = new LinkedHashMap<>();
    public final List<String> comandos = new ArrayList<>();

    public ServidorSiap(int porta, File arquivoDados, File pastaRecebidos) throws IOException, JSONException {
        this.dados = new JSONObject(new String(Files.readAllBytes(arquivoDados.toPath()), StandardCharsets.UTF_8));
        this.pastaDados = arquivoDados.getAbsoluteFile().getParentFile();
        this.pastaRecebidos = pastaRecebidos;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atende);
        http.start();
    }

    public int getPorta() {
        return http.getAddress().getPort();
    }

    public void para() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        File dados = new File(args.length > 1 ? args[1] : "stubs/servidor/dados.json");
        ServidorSiap s = new ServidorSiap(Integer.parseInt(args[0]), dados, args.length > 2 ? new File(args[2]) : null);
        System.out.println("Survey server on http://127.0.0.1:" + s.getPorta() + "/{SERVICO_WEB}/Do, data " + dados);
    }

    private void atende(HttpExchange ex) throws IOException {
        byte[] corpo = ex.getRequestBody().readAllBytes();
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        byte[] resposta;
        int status = 200;
        try {
            synchronized (this) {
                String cmd = q.getOrDefault("cmd", "");
                comandos.add(cmd);
                JSONObject conta = conta(q);
                if (!ex.getRequestURI().getPath().endsWith("/Do")) {
                    resposta = retorno("404", "Unknown path", "").toString().getBytes(StandardCharsets.US_ASCII);
                } else if (conta == null) {
                    resposta = retorno("10", "Invalid user, password or environment", "").toString().getBytes(StandardCharsets.US_ASCII);
                } else if (cmd.equals("C_BAIXA_IMG")) {
                    resposta = Files.readAllBytes(new File(pastaDados, new File(q.getOrDefault("f", "")).getName()).toPath());
                } else {
                    resposta = comando(cmd, q, conta, corpo).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            resposta = ("{\"codigo_retorno\":\"99\",\"descricao\":\"Server error: " + e.getClass().getSimpleName()
                    + "\",\"sw006_id\":\"\"}").getBytes(StandardCharsets.US_ASCII);
        }
        ex.sendResponseHeaders(status, resposta.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resposta);
        }
    }

    private JSONObject conta(Map<String, String> q) throws JSONException {
        JSONArray contas = dados.getJSONArray("contas");
        for (int i = 0; i < contas.length(); i++) {
            JSONObject c = contas.getJSONObject(i);
            if (c.getString("usuario").equals(q.get("u")) && c.getString("senha").equals(q.get("p"))
                    && c.getString("ambiente").equals(q.getOrDefault("a", ""))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject comando(String cmd, Map<String, String> q, JSONObject conta, byte[] corpo) throws Exception {
        String contrato = conta.getString("contrato");
        JSONObject r = retorno("0", "OK", contrato);
        switch (cmd) {
            case "C_ATIVA_DISPOSITIVO":
                String sn = q.getOrDefault("sn", new JSONObject(new String(corpo, StandardCharsets.UTF_8)).optString("serial_number"));
                if (sn.isEmpty()) return retorno("11", "Device serial missing", contrato);
                dispositivos.add(sn);
                guarda("dispositivos.txt", (sn + "\n").getBytes(StandardCharsets.UTF_8));
                return r;
            case "C_INFO":
                r.put("limite_resposta_multimidia", conta.getInt("limite_resposta_multimidia"));
                r.put("tempo_max_audio", conta.getString("tempo_max_audio"));
                r.put("tempo_max_audio_entrevista", conta.getString("tempo_max_audio_entrevista"));
                return r;
            case "C_PESQUISA":
                JSONArray lista = new JSONArray();
                for (int i = 0; i < dados.getJSONArray("pesquisas").length(); i++) {
                    JSONObject p = dados.getJSONArray("pesquisas").getJSONObject(i);
                    if (daConta(conta, p.getString("codigo"))) {
                        JSONObject semListas = new JSONObject(p.toString());
                        for (int j = 1; j < LISTAS.length; j += 2) semListas.remove(LISTAS[j]);
                        lista.put(semListas);
                    }
                }
                return r.put("lista", lista);
            case "C_MOVIMENTO":
                JSONObject mov = new JSONObject(new String(corpo, StandardCharsets.UTF_8));
                JSONArray linhas = mov.getJSONArray("lista");
                if (mov.has("qtdreg") && mov.getInt("qtdreg") != linhas.length()) {
                    return retorno("35", "Record count " + mov.getInt("qtdreg") + " differs from the " + linhas.length() + " rows sent", contrato);
                }
                for (int i = 0; i < linhas.length(); i++) {
                    JSONObject linha = linhas.getJSONObject(i).put("lote", mov.getString("lote"));
                    movimentos.add(linha);
                    guarda("movimentos.jsonl", (linha + "\n").getBytes(StandardCharsets.UTF_8));
                }
                return r;
            case "C_FIM_MOVIMENTO":
                JSONObject fim = new JSONObject(new String(corpo, StandardCharsets.UTF_8));
                int noLote = 0;
                for (JSONObject m : movimentos) if (m.getString("lote").equals(fim.getString("lote"))) noLote++;
                if (noLote != fim.getInt("qtd")) {
                    return retorno("21", "Batch " + fim.getString("lote") + " has " + noLote + " records, " + fim.getInt("qtd") + " announced", contrato);
                }
                return r;
            case "C_ENVIA_ARQUIVO":
                byte[] arquivo = conteudoMultipart(corpo);
                if (arquivo.length == 0) return retorno("201", "Empty file " + q.get("file"), contrato);
                if (arquivos.size() >= conta.getInt("limite_resposta_multimidia")) {
                    return retorno("202", "Multimedia limit of the account reached", contrato);
                }
                String nome = new File(q.getOrDefault("file", "arquivo")).getName();
                arquivos.put(nome, arquivo);
                guarda("arquivos/" + nome, arquivo);
                return r;
            default:
                for (int i = 0; i < LISTAS.length; i += 2) {
                    if (LISTAS[i].equals(cmd)) {
                        String pes = q.getOrDefault("pes", "");
                        if (!daConta(conta, pes)) return retorno("12", "Survey " + pes + " not found", contrato);
                        return r.put("lista", pesquisa(pes).getJSONArray(LISTAS[i + 1]));
                    }
                }
                return retorno("13", "Unknown command " + cmd, contrato);
        }
    }

    private boolean daConta(JSONObject conta, String pesquisa) throws JSONException {
        JSONArray p = conta.getJSONArray("pesquisas");
        for (int i = 0; i < p.length(); i++) if (p.getString(i).equals(pesquisa)) return true;
        return false;
    }

    private JSONObject pesquisa(String codigo) throws JSONException {
        JSONArray p = dados.getJSONArray("pesquisas");
        for (int i = 0; i < p.length(); i++) if (p.getJSONObject(i).getString("codigo").equals(codigo)) return p.getJSONObject(i);
        return null;
    }

    /** The file between the part's blank line and the closing boundary "\r\n--*****--". */
    private static byte[] conteudoMultipart(byte[] corpo) {
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        int inicio = texto.indexOf("\r\n\r\n") + 4;
        int fim = texto.lastIndexOf("\r\n--*****--");
        return inicio < 4 || fim < inicio ? new byte[0] : texto.substring(inicio, fim).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject retorno(String codigo, String descricao, String contrato) throws JSONException {
        return new JSONObject().put("codigo_retorno", codigo).put("descricao", descricao).put("sw006_id", contrato);
    }

    private void guarda(String nome, byte[] conteudo) throws IOException {
        if (pastaRecebidos == null) return;
        File f = new File(pastaRecebidos, nome);
        f.getParentFile().mkdirs();
        if (nome.startsWith("arquivos/")) {
            Files.write(f.toPath(), conteudo);
        } else {
            Files.write(f.toPath(), conteudo, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        }
    }
}
