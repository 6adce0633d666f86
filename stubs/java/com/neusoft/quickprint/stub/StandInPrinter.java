/*
 * Stand-in for a network printer, which cannot be had here: on 127.0.0.1 only it takes raw print
 * data on TCP port 9100 (each connection saved as one file), answers SNMP GET, GETNEXT and GETBULK
 * (v1 and v2c, community "public") on UDP port 161 for the objects the app asks, and registers a
 * "_printer._tcp.local." service through JmDNS. Run it as a program or start it in-process.
 */
package com.neusoft.quickprint.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class StandInPrinter implements CommandResponder {
    private static final String HOST = "127.0.0.1";

    private final File folder;
    private final String model;
    private final boolean bonjour;
    private final boolean answersV1;
    private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
    private ServerSocket server;
    private Snmp snmp;
    private JmDNS jmdns;
    private Thread acceptor;
    private int jobs = 0;

    /**
     * Settings: folder (where received data goes), description (hrDeviceDescr and sysDescr),
     * model (sysName), location (sysLocation), pdl (comma separated, one prtInterpreterDescription
     * each), bonjour ("false" leaves the service unregistered) and snmp ("v2c" leaves SNMPv1
     * requests unanswered).
     */
    public StandInPrinter(Properties settings) {
        folder = new File(settings.getProperty("folder", "received"));
        model = settings.getProperty("model", "SP C250DN");
        bonjour = !"false".equals(settings.getProperty("bonjour"));
        answersV1 = !"v2c".equals(settings.getProperty("snmp"));
        String description = settings.getProperty("description", "RICOH SP C250DN");
        mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString(description));
        mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString(model));
        mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString(settings.getProperty("location", "")));
        mib.put(new OID("1.3.6.1.2.1.25.3.2.1.3.1"), new OctetString(description));
        String[] pdls = settings.getProperty("pdl", "RPCS,PCL 6").split(",");
        for (int i = 0; i < pdls.length; i++) {
            mib.put(new OID("1.3.6.1.2.1.43.15.1.1.5.1." + (i + 1)), new OctetString(pdls[i].trim()));
        }
        // prtInterpreterVersion of the first interpreter: the object after the descriptions.
        mib.put(new OID("1.3.6.1.2.1.43.15.1.1.6.1.1"), new OctetString("1.0"));
    }

    public void start() throws IOException {
        folder.mkdirs();
        server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            // Everything binds to loopback only, so unlike a network printer it cannot be reached
            // from other machines.
            server.bind(new InetSocketAddress(HOST, 9100));
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(HOST + "/161"), true));
            snmp.addCommandResponder(this);
            snmp.listen();
            if (bonjour) {
                jmdns = JmDNS.create(InetAddress.getByName(HOST));
                jmdns.registerService(ServiceInfo.create("_printer._tcp.local.", model, 515, "stand-in printer"));
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "stand-in printer 9100");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
        try {
            // The port is free once the thread blocked in accept() has let go of it.
            if (acceptor != null) {
                acceptor.join(2000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (snmp != null) {
            snmp.close();
        }
        if (jmdns != null) {
            jmdns.close();
        }
    }

    /** The files received so far, oldest first. */
    public File[] received() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".prn"));
        Arrays.sort(files);
        return files;
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                File part = new File(folder, String.format("job%04d.part", ++jobs));
                try (OutputStream out = new FileOutputStream(part)) {
                    // The bytes are stored exactly as received and never interpreted, whereas a
                    // printer would parse the page description language and print.
                    in.transferTo(out);
                }
                part.renameTo(new File(folder, part.getName().replace(".part", ".prn")));
            } catch (IOException e) {
                // closed by stop(), or the connection broke: the next one is taken
            }
        }
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        if (request == null || !"public".equals(new String(event.getSecurityName()))) {
            return;
        }
        boolean v1 = event.getMessageProcessingModel() == 0;
        if (v1 && !answersV1) {
            return;
        }
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        Vector<?> bindings = request.getVariableBindings();
        for (int i = 0; i < bindings.size(); i++) {
            OID oid = ((VariableBinding) bindings.get(i)).getOid();
            int repeat = request.getType() == PDU.GETBULK && i >= request.getNonRepeaters()
                    ? Math.max(request.getMaxRepetitions(), 1) : 1;
            for (int r = 0; r < repeat; r++) {
                Map.Entry<OID, Variable> entry = request.getType() == PDU.GET
                        ? (mib.containsKey(oid) ? mib.floorEntry(oid) : null) : mib.higherEntry(oid);
                if (entry == null) {
                    if (v1) {
                        response.setErrorStatus(PDU.noSuchName);
                        response.setErrorIndex(i + 1);
                        response.add(new VariableBinding(oid));
                    } else {
                        response.add(new VariableBinding(oid,
                                request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView));
                    }
                    break;
                }
                response.add(new VariableBinding(entry.getKey(), entry.getValue()));
                oid = entry.getKey();
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Arguments: a properties file, or key=value settings. Runs until stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        Properties settings = new Properties();
        for (String arg : args) {
            if (arg.contains("=")) {
                settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                try (InputStream in = new FileInputStream(arg)) {
                    settings.load(in);
                }
            }
        }
        StandInPrinter printer = new StandInPrinter(settings);
        printer.start();
        System.out.println("Stand-in printer on " + HOST + " (9100, 161), saving to " + printer.folder);
        Thread.currentThread().join();
    }
}
