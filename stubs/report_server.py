#!/usr/bin/env python3
"""Stand-in for the outside report server (the app's usage reports).

Listens on 127.0.0.1:8765 (the address in src/main/assets/kctrl.dat). The app opens one TCP
connection per report and sends a line "table data"; each line is printed as "table: data".
Run: python3 stubs/report_server.py
"""
import socketserver
import threading

print_lock = threading.Lock()


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            table, _, data = raw.decode("utf-8").rstrip("\n").partition(" ")
            with print_lock:
                print(f"{table}: {data}", flush=True)


socketserver.ThreadingTCPServer.allow_reuse_address = True
with socketserver.ThreadingTCPServer(("127.0.0.1", 8765), Handler) as server:
    server.serve_forever()
