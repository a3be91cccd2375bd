#!/usr/bin/env python3
"""Stand-in for the two servers the BySat app talks to, for offline runs and tests:
the BySat API (GET/POST .../bylog/index_ajax.php?page=app/...) and Google's Directions
service (GET .../directions/json?origin=lat,lng&destination=lat,lng&key=...).

Start:  python3 stubs/server/bysat_server.py [port] [--token-lifetime SECONDS]
(default port 8080, lifetime 3600 s; port 0 picks a free port). It listens on 127.0.0.1 only
and prints one line "listening on http://127.0.0.1:<port>". Data comes from data.json beside
this file and is loaded once; finishing alerts changes only the copy in memory. A page asked for
with no cod_cliente answers for the user's first customer.
Standard library only (Python 3.11).
"""
import argparse
import json
import math
import secrets
import threading
import time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, urlsplit

DATA_FILE = Path(__file__).with_name("data.json")
EMPTY = {"info": "N&atilde;o foram encontrados registros."}
NO_ALERT = {"info": "Nenhum alerta para o filtro selecionado."}
BAD_CUSTOMER = {"info": "Cliente inv&aacute;lido."}
DEFAULT_PAGE_SIZE = 10      # alerts per page when "quantidade" is absent or not positive
ROUTE_SPEED_KMH = 40.0      # constant speed used for route durations
ROUTE_STEPS = 4             # steps the straight route is split into
POINTS_PER_STEP = 5         # points in each step's polyline, both ends included
EARTH_RADIUS_M = 6371000.0
STORE = None                # the Store, set by main()
# Optional comma-joined filters of the alert pages (keys of alert_keys()).
ALERT_FILTERS = ("cod_bem", "cod_tipo_veiculo", "cod_modelo_bem_cliente",
                 "cod_terceiro", "cod_configuracao", "cod_orgao")


def dumps(obj):
    return json.dumps(obj, ensure_ascii=False)


def codes(text):
    """Comma-joined codes -> set of non-empty codes (an empty set means "no filter")."""
    return {c.strip() for c in (text or "").split(",") if c.strip()}


class Store:
    """Data from data.json, indexed per customer, plus the issued tokens."""

    def __init__(self, path, token_lifetime):
        self.start = datetime.now().replace(microsecond=0)
        self.lifetime = token_lifetime
        self.lock = threading.Lock()
        self.tokens = {}  # token -> (login, expiry in time.monotonic() seconds)
        data = json.loads(path.read_text(encoding="utf-8"))
        self.users = {u["login"]: u for u in data["users"]}
        self.customers = {c["cod_cliente"]: c for c in data["customers"]}
        for c in self.customers.values():
            self._index(c)
        for login, u in self.users.items():
            if not set(u["customers"]) <= set(self.customers):
                raise ValueError(f"user {login} names an unknown customer")

    def _index(self, c):
        def by(key, code):
            return {str(x[code]): x for x in c[key]}
        organs, types = by("organs", "cod_orgao"), by("vehicle_types", "cod_tipo_bem")
        models, firms = by("vehicle_models", "cod_modelo_bem_cliente"), by("companies", "cod_terceiro")
        configs, vehicles = by("alert_configs", "cod_configuracao"), by("vehicles", "cod_bem")
        for v in c["vehicles"]:
            for key, table in (("cod_orgao", organs), ("cod_tipo_bem", types),
                               ("cod_modelo_bem_cliente", models), ("cod_terceiro", firms)):
                if v[key] not in table:
                    raise ValueError(f"vehicle {v['cod_bem']}: unknown {key} {v[key]}")
            v["type"] = types[v["cod_tipo_bem"]]
            v["time"] = self.start - timedelta(minutes=v["minutes_ago"])
        c["by_code"] = {}
        for a in c["alerts"]:
            v, cfg = vehicles.get(a["cod_bem"]), configs.get(str(a["cod_configuracao"]))
            if v is None or cfg is None:
                raise ValueError(f"alert {a['cod_panico_ocorrido']}: unknown vehicle or configuration")
            when = self.start - timedelta(minutes=a["minutes_ago"])
            a.update(vehicle=v, config=cfg, finished=False, cod_cliente=c["cod_cliente"],
                     time=when, order=(when, int(a["cod_panico_ocorrido"])))
            c["by_code"][a["cod_panico_ocorrido"]] = a

    # --- tokens -------------------------------------------------------------------------------
    def login(self, user, password):
        u = self.users.get(user or "")
        if u is None or u["password"] != password:
            return None
        token = secrets.token_hex(16)
        with self.lock:
            self.tokens[token] = (u["login"], time.monotonic() + self.lifetime)
        return token

    def user_for(self, token):
        with self.lock:
            login, expiry = self.tokens.get(token or "", (None, 0.0))
            if login is not None and time.monotonic() >= expiry:
                del self.tokens[token]
                return None
        return self.users.get(login) if login else None


# --- BySat pages: each takes (customer, params) and returns the object to send --------------
def listing(key, *fields):
    """A page listing the customer's records under data key `key`, with only `fields`."""
    return lambda c, p: [{f: x[f] for f in fields} for x in c[key]] or EMPTY


def open_alerts(c):
    """The customer's unfinished alerts, newest first (time, then code, descending)."""
    return sorted((a for a in c["alerts"] if not a["finished"]), key=lambda a: a["order"], reverse=True)


def page_vehicles(c, p):
    organs = codes(p.get("cod_orgao"))
    if organs == {"0"}:
        organs = set()
    newest_alert = {}
    for a in open_alerts(c):
        newest_alert.setdefault(a["cod_bem"], a["config"]["nom_configuracao"])
    tipo = {}
    for v in c["vehicles"]:
        if organs and v["cod_orgao"] not in organs:
            continue
        t = v["type"]
        group = tipo.setdefault(t["cod_tipo_bem"], {"nome_tipo_bem": t["nome_tipo_bem"], "icon": t["icon"], "veiculo": {}})
        item = {"nome_tipo_bem": t["nome_tipo_bem"], "nome_bem": v["nome_bem"], "frota": v["frota"],
                "data_formatada": v["time"].strftime("%d/%m/%Y %H:%M:%S"), "nome_tripulante": v["condutor"],
                "ligado": "Sim" if v["ligado"] else "Não", "velocidade": str(v["velocidade"]),
                "odometro": str(v["odometro"]), "referencia": v["referencia"], "rpm": str(v["rpm"]),
                "latitude": v["latitude"], "longitude": v["longitude"], "cod_bem": v["cod_bem"]}
        if v["cod_bem"] in newest_alert:
            item["alert"] = newest_alert[v["cod_bem"]]
        group["veiculo"][v["cod_bem"]] = item
    if not tipo:
        return EMPTY
    return [{"tipo": tipo}]


def alert_keys(a):
    v = a["vehicle"]
    return {"cod_bem": v["cod_bem"], "cod_tipo_veiculo": v["cod_tipo_bem"], "cod_orgao": v["cod_orgao"],
            "cod_modelo_bem_cliente": v["cod_modelo_bem_cliente"], "cod_terceiro": v["cod_terceiro"],
            "cod_configuracao": str(a["cod_configuracao"])}


def matching_alerts(c, p):
    wanted = {k: codes(p.get(k)) for k in ALERT_FILTERS if codes(p.get(k))}
    return [a for a in open_alerts(c) if all(alert_keys(a)[k] in vals for k, vals in wanted.items())]


def alert_json(a, total, last_code):
    v = a["vehicle"]
    return {"cod_panico_ocorrido": a["cod_panico_ocorrido"], "dsc_alerta": a["config"]["nom_configuracao"],
            "data_panico": a["time"].strftime("%Y-%m-%d %H:%M:%S"), "cod_bem": v["cod_bem"],
            "nome_bem": v["nome_bem"], "frota": v["frota"], "cod_tipo_bem": v["cod_tipo_bem"],
            "cod_cliente": a["cod_cliente"], "condutor": v["condutor"], "nome_referencia": v["referencia"],
            "valor_latitude": str(v["latitude"]), "valor_longitude": str(v["longitude"]),
            "velocidade": str(a.get("velocidade", v["velocidade"])), "ignicao": "1" if v["ligado"] else "0",
            "rpm": str(v["rpm"]), "rpm_atual": str(v["rpm"]), "odometro": str(v["odometro"]),
            "cod_mensagem_recebida_mx100": str(90000000 + int(a["cod_panico_ocorrido"])),
            "ultimo_cod_panico_ocorrido": last_code, "quantidade_alertas": str(total),
            "telemetria": int(v["telemetria"])}


def page_alerts(c, p):
    rows = matching_alerts(c, p)
    total = len(rows)
    after = (p.get("ultimo_cod_panico_ocorrido") or "").strip()
    if after:
        ref = c["by_code"].get(after)  # finished alerts still mark a position
        if ref is None:
            return NO_ALERT
        rows = [a for a in rows if a["order"] < ref["order"]]
    try:
        size = int(p.get("quantidade") or 0)
    except ValueError:
        size = 0
    rows = rows[:size if size > 0 else DEFAULT_PAGE_SIZE]
    if not rows:
        return NO_ALERT
    last = rows[-1]["cod_panico_ocorrido"]
    return [alert_json(a, total, last) for a in rows]


def page_count(c, p):
    since = None
    text = (p.get("data_inicio") or "").strip()
    if text:
        for fmt in ("%Y-%m-%d %H:%M", "%Y-%m-%d %H:%M:%S"):
            try:
                since = datetime.strptime(text, fmt)
                break
            except ValueError:
                pass
        else:
            return {"info": "Data de in&iacute;cio inv&aacute;lida."}
    n = sum(1 for a in matching_alerts(c, p) if since is None or a["time"] >= since)
    return [{"quantidade_alertas": n}]


def page_finish(c, p):
    listed = [x.strip() for x in (p.get("cod_panico_ocorrido") or "").split(",") if x.strip()]
    if not listed:
        return EMPTY
    result = []
    for code in listed:
        a = c["by_code"].get(code)
        ok = a is not None and not a["finished"]
        if ok:
            a["finished"] = True
            if p.get("notifica_finalizacao") == "1":
                emails = [e.strip() for e in (p.get("lista_email") or "").split(",") if e.strip()]
                a["notificacao"] = {"mensagem": p.get("mensagem", ""), "lista_email": emails}
        result.append({"cod_panico_ocorrido": code, "status_finalizacao": ok})
    return result


PAGES = {"app/get_orgaos_cliente_usuario": listing("organs", "cod_orgao", "nome_orgao"),
         "app/get_tipo_veiculo": listing("vehicle_types", "cod_tipo_bem", "nome_tipo_bem"),
         "app/get_modelo_veiculo": listing("vehicle_models", "cod_modelo_bem_cliente", "nome_modelo_bem_cliente"),
         "app/get_empresa_terceira": listing("companies", "cod_terceiro", "nom_terceiro"),
         "app/get_configuracao_alerta": listing("alert_configs", "cod_configuracao", "nom_configuracao"),
         "app/get_info_veiculos_usuario": page_vehicles,
         "app/get_alerta_painel_cliente": page_alerts, "app/get_quantidade_alerta_painel_cliente": page_count,
         "app/finaliza_alerta": page_finish}


# --- Directions ------------------------------------------------------------------------------
def parse_point(name, text):
    if not text:
        raise ValueError(f"Invalid request. Missing the '{name}' parameter.")
    parts = text.split(",")
    try:
        lat, lng = (float(x) for x in parts) if len(parts) == 2 else (math.nan, math.nan)
    except ValueError:
        lat = lng = math.nan
    if not (math.isfinite(lat) and math.isfinite(lng)):
        raise ValueError(f"Invalid '{name}': expected 'lat,lng' with two numbers, got '{text}'.")
    if abs(lat) > 90 or abs(lng) > 180:
        raise ValueError(f"Invalid '{name}': latitude must be within ±90 and longitude within ±180.")
    return lat, lng


def haversine(p, q):
    (la1, lo1), (la2, lo2) = (map(math.radians, x) for x in (p, q))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * EARTH_RADIUS_M * math.asin(min(1.0, math.sqrt(h)))


def along(p, q, f):
    """Point a fraction f of the way from p to q on the great circle (the straight way)."""
    d = haversine(p, q) / EARTH_RADIUS_M
    if d < 1e-12 or math.sin(d) < 1e-12:
        return (p[0] + (q[0] - p[0]) * f, p[1] + (q[1] - p[1]) * f)
    (la1, lo1), (la2, lo2) = (map(math.radians, x) for x in (p, q))
    a, b = math.sin((1 - f) * d) / math.sin(d), math.sin(f * d) / math.sin(d)
    x = a * math.cos(la1) * math.cos(lo1) + b * math.cos(la2) * math.cos(lo2)
    y = a * math.cos(la1) * math.sin(lo1) + b * math.cos(la2) * math.sin(lo2)
    z = a * math.sin(la1) + b * math.sin(la2)
    return math.degrees(math.atan2(z, math.hypot(x, y))), math.degrees(math.atan2(y, x))


def encode_polyline(points):
    """Google's encoded polyline algorithm, precision 1e5."""
    out, prev = [], (0, 0)
    for lat, lng in points:
        cur = (math.floor(lat * 1e5 + 0.5), math.floor(lng * 1e5 + 0.5))
        for delta in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(delta << 1) if delta < 0 else delta << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1F)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def distance_json(m):
    km = m / 1000
    text = f"{round(m)} m" if m < 1000 else (f"{km:.1f}" if km < 100 else f"{km:.0f}").replace(".", ",") + " km"
    return {"text": text, "value": round(m)}


def duration_json(m):
    s = round(m / (ROUTE_SPEED_KMH / 3.6))
    h, mins = divmod(max(1, round(s / 60)), 60)
    text = f"{mins} min" if not h else (f"{h} h {mins} min" if mins else f"{h} h")
    return {"text": text, "value": s}


def directions(p):
    try:
        start, end = parse_point("origin", p.get("origin")), parse_point("destination", p.get("destination"))
    except ValueError as e:
        return {"status": "INVALID_REQUEST", "error_message": str(e), "routes": []}
    n = ROUTE_STEPS * (POINTS_PER_STEP - 1)
    pts = [along(start, end, i / n) for i in range(n + 1)]
    loc = lambda q: {"lat": round(q[0], 7), "lng": round(q[1], 7)}
    steps = []
    for i in range(ROUTE_STEPS):
        part = pts[i * (POINTS_PER_STEP - 1):(i + 1) * (POINTS_PER_STEP - 1) + 1]
        m = sum(haversine(a, b) for a, b in zip(part, part[1:]))
        steps.append({"distance": distance_json(m), "duration": duration_json(m),
                      "start_location": loc(part[0]), "end_location": loc(part[-1]),
                      "polyline": {"points": encode_polyline(part)}})
    total = haversine(start, end)
    leg = {"distance": distance_json(total), "duration": duration_json(total),
           "start_location": loc(start), "end_location": loc(end), "steps": steps}
    route = {"legs": [leg], "overview_polyline": {"points": encode_polyline(pts)}}
    waypoint = {"geocoder_status": "OK"}
    return {"geocoded_waypoints": [dict(waypoint), dict(waypoint)], "routes": [route], "status": "OK"}


# --- HTTP ------------------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):
    server_version = "BySatStub/1.0"

    def log_message(self, *args):
        pass

    def send(self, status, body=b"", ctype="application/json; charset=utf-8", reason=None):
        self.send_response(status, reason)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, dumps(obj).encode("utf-8"))

    def dispatch(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            body = self.rfile.read(length).decode("utf-8", "replace")
            if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
                params.update(parse_qsl(body, keep_blank_values=True))
        try:
            if url.path.endswith("/directions/json"):
                return self.send_json(directions(params))
            page = params.get("page")
            if not url.path.endswith("/index_ajax.php") or page not in (*PAGES, "app/login", "app/get_clientes_usuario"):
                return self.send(404, b"Not Found\n", "text/plain; charset=utf-8")
            if page == "app/login":
                token = STORE.login(params.get("user"), params.get("password"))
                if not token:  # a JSON body: the app's JSON handler passes only such a 401 on
                    return self.send(401, dumps({"erro": "Usu&aacute;rio ou senha inv&aacute;lidos."}).encode("utf-8"))
                return self.send_json({"TOKEN": token})
            user = STORE.user_for(params.get("token"))
            if user is None:
                return self.send(401, b"Authorization Required\n", "text/plain; charset=utf-8",
                                 reason="Authorization Required")
            if page == "app/get_clientes_usuario":
                return self.send_json([{"cod_cliente": c, "nome_cliente": STORE.customers[c]["nome_cliente"]}
                                       for c in user["customers"]] or EMPTY)
            code = params.get("cod_cliente", user["customers"][0])  # absent: the user's first customer
            if code not in user["customers"]:
                return self.send_json(BAD_CUSTOMER)
            with STORE.lock:
                result = PAGES[page](STORE.customers[code], params)
            self.send_json(result)
        except Exception as e:  # a bug in data or code: say so instead of dropping the connection
            self.send(500, f"{type(e).__name__}: {e}\n".encode("utf-8"), "text/plain; charset=utf-8")

    do_GET = do_POST = dispatch


def main():
    global STORE
    ap = argparse.ArgumentParser(description="BySat API and Directions stand-in")
    ap.add_argument("port", nargs="?", type=int, default=8080)
    ap.add_argument("--token-lifetime", type=float, default=3600.0, metavar="SECONDS")
    args = ap.parse_args()
    STORE = Store(DATA_FILE, args.token_lifetime)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
