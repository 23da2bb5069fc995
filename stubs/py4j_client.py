#!/usr/bin/env python3
"""Stand-in for the Python side of py4j, which no package registry reachable here serves.

It does what a Python client of 002's rdfkeys.server.PyServer does: it connects to the gateway,
serves the PythonCallback object that the gateway calls back (save_keys), calls the entry point's
handle(...) with that callback, a data file and the options given on its command line, waits for
save_keys and prints the keys that arrived. Python 3 standard library only; it speaks the gateway's
line protocol itself: commands end with "e", values are a type letter and their text.
"""
import argparse
import os
import socket
import threading

CALLBACK_INTERFACE = "fr.dalrirex.exmo.rdfkeys.server.PythonCallback"


def escape(text):
    return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")


def unescape(text):
    out, i = [], 0
    while i < len(text):
        if text[i] == "\\" and i + 1 < len(text):
            out.append({"n": "\n", "r": "\r"}.get(text[i + 1], text[i + 1]))
            i += 2
        else:
            out.append(text[i])
            i += 1
    return "".join(out)


def encode(value):
    """One argument of a command: a type letter, then the value."""
    if value is None:
        return "n"
    if isinstance(value, bool):
        return "b" + ("true" if value else "false")
    if isinstance(value, int):
        return "i%d" % value
    if isinstance(value, float):
        return "d" + repr(value)
    if isinstance(value, JavaObject):
        return "r" + value.target
    if isinstance(value, Callback):
        return "f%s;%s" % (value.proxy_id, CALLBACK_INTERFACE)
    return "s" + escape(value)


def decode(answer):
    """The value of an answer "!y<type><value>"; an error answer raises."""
    if not answer.startswith("!y"):
        raise RuntimeError("the gateway answered an error: " + unescape(answer[2:]))
    kind, text = answer[2], answer[3:]
    if kind == "v" or kind == "n":
        return None
    if kind == "s":
        return unescape(text)
    if kind == "b":
        return text == "true"
    if kind == "i" or kind == "L":
        return int(text)
    if kind == "d":
        return float(text)
    return JavaObject(text)


class JavaObject:
    """A reference to an object that lives in the gateway."""

    def __init__(self, target):
        self.target = target


class Gateway:
    def __init__(self, host, port):
        self.socket = socket.create_connection((host, port))
        self.stream = self.socket.makefile("rw", encoding="utf-8", newline="\n")

    def command(self, *lines):
        self.stream.write("\n".join(lines) + "\ne\n")
        self.stream.flush()
        return decode(self.stream.readline().rstrip("\n"))

    def call(self, target, method, *args):
        return self.command("c", target, method, *[encode(a) for a in args])

    def java_set(self, values):
        java_set = JavaObject(self.command("i", "java.util.HashSet").target)
        for value in values:
            self.call(java_set.target, "add", value)
        return java_set

    def close(self):
        self.socket.close()


class Callback:
    """Serves save_keys to the gateway, which connects to this side to call it."""

    proxy_id = "p0"

    def __init__(self, host, port, expected):
        self.server = socket.create_server((host, port))
        self.keys = {}
        self.expected = expected
        self.done = threading.Event()
        threading.Thread(target=self.serve, daemon=True).start()

    def serve(self):
        while not self.done.is_set():
            connection, _ = self.server.accept()
            threading.Thread(target=self.answer, args=(connection,), daemon=True).start()

    def answer(self, connection):
        stream = connection.makefile("rw", encoding="utf-8", newline="\n")
        while True:
            lines = []
            line = stream.readline()
            while line and line.rstrip("\n") != "e":
                lines.append(line.rstrip("\n"))
                line = stream.readline()
            if not line:
                return
            if lines[0] == "c" and lines[2] == "save_keys":
                self.save_keys(int(lines[3][1:]), unescape(lines[4][1:]))
            stream.write("!yv\n")
            stream.flush()

    def save_keys(self, extraction_pk, keys):
        self.keys[extraction_pk] = keys
        if len(self.keys) == self.expected:
            self.done.set()


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("data", help="the RDF file whose keys are computed")
    parser.add_argument("--key-type", default="simple", choices=["simple", "forall"])
    parser.add_argument("--support", type=float, default=0.5)
    parser.add_argument("--disc", type=float, default=1.0)
    parser.add_argument("--undefined", action="store_true")
    parser.add_argument("--type", action="append", default=[], help="a class to compute keys for")
    parser.add_argument("--property", action="append", default=[], help="a property to consider")
    parser.add_argument("--each-types", action="store_true")
    parser.add_argument("--pk", type=int, default=1, help="the extraction's id")
    parser.add_argument("--calls", type=int, default=1, help="calls of handle through the same gateway")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=25698, help="the gateway's port")
    parser.add_argument("--callback-port", type=int, default=25334, help="the port the gateway calls back")
    args = parser.parse_args()

    callback = Callback(args.host, args.callback_port, args.calls)
    gateway = Gateway(args.host, args.port)
    # the gateway drops its connections to an earlier client's callback and calls this one back
    address = gateway.call("z:java.net.InetAddress", "getByName", args.host)
    gateway.call("GATEWAY_SERVER", "resetCallbackClient", address, args.callback_port)
    for n in range(args.calls):
        gateway.call("t", "handle", callback, os.path.abspath(args.data), args.key_type, args.support,
                     args.disc, args.undefined, gateway.java_set(args.type),
                     gateway.java_set(args.property), args.each_types, args.pk + n)
    if not callback.done.wait(120):
        raise SystemExit("no keys arrived")
    for pk in sorted(callback.keys):
        print("keys of extraction %d:" % pk)
        print(callback.keys[pk])
    gateway.close()


if __name__ == "__main__":
    main()
