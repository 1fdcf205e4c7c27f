// Stand-in for the messenger's REST + socket.io server (the real one is not in this repository):
// data in memory, only the routes and events the app uses.
const express = require('express');
const multer = require('multer');
const crypto = require('crypto');
const path = require('path');
const fs = require('fs');

const PORT = process.env.PORT || 3000;
const BASE = `http://localhost:${PORT}`;
const UPLOADS = path.join(__dirname, 'uploads');
fs.mkdirSync(UPLOADS, { recursive: true });

const users = new Map(); // id -> {id,name,email,password,confirmed,fcm}
const keys = new Map(); // confirm key -> user id
const sessions = new Map(); // token -> user id
const rooms = new Map(); // id -> {id,name,group,members:Set,msgs:[],t}
const socks = new Map(); // user id -> Set of sockets
let nextUser = 1, nextRoom = 1;

const rnd = () => crypto.randomBytes(16).toString('hex');
const pub = u => ({ id: u.id, name: u.name, email: u.email });
const members = (r, except) => [...r.members].filter(id => id !== except && users.has(id)).map(id => pub(users.get(id)));
const last = r => r.msgs.length ? r.msgs[r.msgs.length - 1].t : r.t;
const roomModel = (r, uid) => ({
  id: r.id, name: r.name, group: r.group, members: members(r, uid),
  message: uid && r.msgs.length ? r.msgs[r.msgs.length - 1].text : '',
  time: new Date(last(r)).toISOString(),
  unread: uid ? r.msgs.filter(m => !m.read.has(uid)).length : 0,
});
const msgModel = m => ({
  text: m.text, time: String(Math.floor(m.t / 1000)),
  sender: { id: m.sender, name: users.has(m.sender) ? users.get(m.sender).name : '' },
  room: m.room, file: m.file,
});
const toUser = (uid, ev, data) => (socks.get(uid) || []).forEach(s => s.emit(ev, data));
const notFound = res => res.json({ code: 404, msg: 'not found' });

function post(r, sender, text, file) {
  const m = { text, t: Date.now(), sender, room: r.id, file, read: new Set([sender]) };
  r.msgs.push(m);
  r.members.forEach(uid => toUser(uid, 'message', msgModel(m)));
}

const app = express();
app.use(express.json());
app.use('/files', express.static(UPLOADS));

app.post('/registration', (req, res) => {
  const { email, name, password } = req.body;
  if ([...users.values()].some(u => u.email === email)) return res.json({ code: 409, msg: 'exists' });
  const u = { id: String(nextUser++), name, email, password, confirmed: false };
  users.set(u.id, u);
  const key = rnd();
  keys.set(key, u.id);
  console.log(`confirm: ${BASE}/confirm/${key}`);
  res.json({ code: 200, msg: 'ok' });
});

app.get('/confirm/:key', (req, res) => {
  const u = users.get(keys.get(req.params.key));
  if (!u) return res.status(404).send('not found');
  u.confirmed = true;
  res.type('text').send('confirmed');
});

app.post('/login', (req, res) => {
  const { email, password } = req.body;
  const u = [...users.values()].find(u => u.email === email && u.password === password && u.confirmed);
  if (!u) return res.json({ code: 401, msg: 'login failed' });
  const token = rnd();
  sessions.set(token, u.id);
  res.json({ code: 200, ...pub(u), token });
});

app.get('/checkLogin', (req, res) =>
  res.json(sessions.has(req.get('token')) ? { code: 200, msg: 'ok' } : { code: 401, msg: 'unauthorized' }));

app.post('/fcmToken', (req, res) => {
  const u = users.get(String(req.body.userId));
  if (u) u.fcm = req.body.token;
  res.json({ code: 200, msg: 'ok' });
});

app.get('/rooms', (req, res) => {
  const uid = String(req.query.userId);
  res.json([...rooms.values()].filter(r => r.members.has(uid))
    .sort((a, b) => last(b) - last(a) || b.id - a.id).map(r => roomModel(r, uid)));
});

app.get('/users/search', (req, res) => {
  const q = String(req.query.email || '').toLowerCase();
  res.json([...users.values()].filter(u => u.confirmed && u.email.toLowerCase().includes(q)).map(pub));
});

app.post('/rooms', (req, res) => {
  const ids = new Set((req.body.members || []).map(m => String(m.id)));
  const group = !!req.body.group;
  let r = !group && ids.size === 2 && [...rooms.values()].find(x => !x.group && x.members.size === 2 && [...ids].every(id => x.members.has(id)));
  if (!r) {
    r = { id: String(nextRoom++), name: req.body.name, group, members: ids, msgs: [], t: Date.now() };
    rooms.set(r.id, r);
  }
  res.json(roomModel(r));
});

app.post('/rooms/:id/rename', (req, res) => {
  const r = rooms.get(req.params.id);
  if (!r) return notFound(res);
  r.name = req.body.name;
  res.json({ code: 200, msg: r.name });
});

app.get('/rooms/:id/members', (req, res) => {
  const r = rooms.get(req.params.id);
  res.json(r ? members(r) : []);
});

app.delete('/rooms/:id/members/:userId', (req, res) => {
  const r = rooms.get(req.params.id);
  if (!r || !r.members.delete(req.params.userId)) return notFound(res);
  res.json({ code: 200, msg: 'ok' });
});

app.post('/rooms/:id/members', (req, res) => {
  const r = rooms.get(req.params.id), uid = String(req.body.userId);
  if (!r || !users.has(uid)) return notFound(res);
  r.members.add(uid);
  res.json({ code: 200, msg: 'ok' });
});

const DAY = { timeZone: 'UTC', day: 'numeric', month: 'long', year: 'numeric' };
app.get('/rooms/:id/messages', (req, res) => {
  const r = rooms.get(req.params.id);
  if (!r) return res.json([]);
  const n = parseInt(req.query.limit, 10);
  const out = [];
  let day;
  for (const m of n >= 0 ? r.msgs.slice(Math.max(0, r.msgs.length - n)) : r.msgs) {
    const d = new Date(m.t).toLocaleDateString('en-GB', DAY);
    if (d !== day) out.push({ text: '', time: (day = d), sender: { id: '0', name: '' }, room: r.id, file: false });
    out.push(msgModel(m));
  }
  res.json(out);
});

const upload = multer({
  storage: multer.diskStorage({
    destination: UPLOADS,
    filename: (req, f, cb) => cb(null, rnd() + path.extname(f.originalname)),
  }),
});
app.post('/upload', upload.single('file'), (req, res) => {
  const meta = JSON.parse(req.body.meta);
  const r = rooms.get(String(meta.room.id));
  if (!r) return notFound(res);
  const link = `${BASE}/files/${req.file.filename}`;
  post(r, String(meta.user.id), link, true);
  res.json({ code: 200, msg: link });
});

const server = require('http').createServer(app);
const io = require('socket.io')(server);
const parse = d => {
  try { return (typeof d === 'string' ? JSON.parse(d) : d) || {}; } catch (e) { return {}; }
};
const ids = (s, p) => ({ uid: p.user && p.user.id ? String(p.user.id) : s.uid, r: p.room && rooms.get(String(p.room.id)) });

io.on('connection', s => {
  s.on('handshake', d => {
    const uid = sessions.get(parse(d).token);
    if (!uid) return;
    if (s.uid) socks.get(s.uid).delete(s);
    s.uid = uid;
    if (!socks.has(uid)) socks.set(uid, new Set());
    socks.get(uid).add(s);
  });
  s.on('join', d => {
    const { uid, r } = ids(s, parse(d));
    if (!r) return;
    s.join(r.id);
    r.msgs.forEach(m => m.read.add(uid));
  });
  s.on('message', (d, ack) => {
    const p = parse(d), { uid, r } = ids(s, p);
    if (r) post(r, uid, p.message, false);
    if (typeof ack === 'function') ack('ok');
  });
  ['typing', 'stop typing'].forEach(ev => s.on(ev, d => {
    const { uid, r } = ids(s, parse(d));
    if (!r) return;
    const u = users.get(uid);
    r.members.forEach(id => id !== uid && toUser(id, ev, { room: r.id, user: { id: uid, name: u ? u.name : '' } }));
  }));
  s.on('disconnect', () => s.uid && socks.get(s.uid).delete(s));
});

server.listen(PORT, () => console.log(`listening on ${PORT}`));
